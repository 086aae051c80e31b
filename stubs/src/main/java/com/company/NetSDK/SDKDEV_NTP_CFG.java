// Stand-in for the vendor's video SDK (written from this project's callers): SetDevConfig command 29: NTP.
package com.company.NetSDK;

public class SDKDEV_NTP_CFG {
    public boolean bEnable;
    public int nHostPort;
    public byte[] szDomainName = new byte[256];
    public int nUpdateInterval;
    public int nTimeZone;
}
