// Stand-in for the vendor's video SDK (written from this project's callers): Device facts returned by LoginEx.
package com.company.NetSDK;

public class NET_DEVICEINFO {
    public byte[] sSerialNumber = new byte[48];
    public byte byAlarmInPortNum;
    public byte byAlarmOutPortNum;
    public byte byChanNum;
}
