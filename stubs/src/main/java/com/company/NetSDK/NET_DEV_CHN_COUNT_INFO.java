// Stand-in for the vendor's video SDK (written from this project's callers): QueryDevState type 82: local and remote channel counts.
package com.company.NetSDK;

public class NET_DEV_CHN_COUNT_INFO {
    public NET_CHN_COUNT_INFO stuVideoIn = new NET_CHN_COUNT_INFO();
    public NET_CHN_COUNT_INFO stuVideoOut = new NET_CHN_COUNT_INFO();
}
