// Stand-in for the vendor's video SDK (written from this project's callers): QueryDevInfo type 25 output.
package com.company.NetSDK;

public class NET_OUT_WLAN_ACCESSPOINT {
    public int nCount;
    public NET_WLAN_ACCESSPOINT_INFO[] stuInfo = new NET_WLAN_ACCESSPOINT_INFO[64];

    public NET_OUT_WLAN_ACCESSPOINT() {
        for (int i = 0; i < stuInfo.length; i++) stuInfo[i] = new NET_WLAN_ACCESSPOINT_INFO();
    }
}
