// Stand-in for the vendor's video SDK (written from this project's callers): Input of InitDevAccess.
package com.company.NetSDK;

public class NET_IN_INIT_DEVICE_ACCESS {
    public byte[] szMac = new byte[40];
    public byte[] szUserName = new byte[128];
    public byte[] szPwd = new byte[128];
    public byte byNetAccess;
}
