// Stand-in for the vendor's video SDK (written from this project's callers): One resolution.
package com.company.NetSDK;

public class NET_RESOLUTION_INFO {
    public int snWidth;
    public int snHight;
}
