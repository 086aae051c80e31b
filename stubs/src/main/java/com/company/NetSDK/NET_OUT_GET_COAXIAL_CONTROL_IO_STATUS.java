// Stand-in for the vendor's video SDK (written from this project's callers): GetDevCaps type 33 output (1 on, 2 off).
package com.company.NetSDK;

public class NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS {
    public int emWhiteLight;
    public int emSpeaker;
}
