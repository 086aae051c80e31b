// Stand-in for the vendor's video SDK (written from this project's callers): Device facts inside NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY.
package com.company.NetSDK;

public class NET_DEVICEINFO_EX {
    public byte[] sSerialNumber = new byte[48];
    public int nAlarmInPortNum;
    public int nAlarmOutPortNum;
    public int nChanNum;
}
