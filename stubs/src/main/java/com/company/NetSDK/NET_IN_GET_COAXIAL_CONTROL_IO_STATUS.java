// Stand-in for the vendor's video SDK (written from this project's callers): GetDevCaps type 33 input.
package com.company.NetSDK;

public class NET_IN_GET_COAXIAL_CONTROL_IO_STATUS {
    public int nChannel;
}
