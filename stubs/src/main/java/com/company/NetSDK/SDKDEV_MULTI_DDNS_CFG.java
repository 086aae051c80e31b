// Stand-in for the vendor's video SDK (written from this project's callers): GetDevConfig command 12: DDNS servers.
package com.company.NetSDK;

public class SDKDEV_MULTI_DDNS_CFG {
    public SDK_DDNS_SERVER_CFG[] struDdnsServer = new SDK_DDNS_SERVER_CFG[10];

    public SDKDEV_MULTI_DDNS_CFG() {
        for (int i = 0; i < struDdnsServer.length; i++) struDdnsServer[i] = new SDK_DDNS_SERVER_CFG();
    }
}
