// Stand-in for the vendor's video SDK (written from this project's callers): "NTP" configuration (JSON through GetNewDevConfig/ParseData).
package com.company.NetSDK;

public class CFG_NTP_INFO {
    public boolean bEnable;
    public byte[] szAddress = new byte[256];
    public int nPort;
    public int nUpdatePeriod;
    public int emTimeZoneType;
}
