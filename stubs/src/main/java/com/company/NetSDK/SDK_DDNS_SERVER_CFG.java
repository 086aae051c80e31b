// Stand-in for the vendor's video SDK (written from this project's callers): One DDNS server of SDKDEV_MULTI_DDNS_CFG.
package com.company.NetSDK;

public class SDK_DDNS_SERVER_CFG {
    public boolean bEnable;
    public byte[] szServerType = new byte[32];
    public byte[] szDomainName = new byte[64];
}
