// Stand-in for the vendor's video SDK (written from this project's callers): "WLan" configuration.
package com.company.NetSDK;

public class CFG_NETAPP_WLAN {
    public CFG_WLAN_INFO[] stuWlanInfo = new CFG_WLAN_INFO[4];

    public CFG_NETAPP_WLAN() {
        for (int i = 0; i < stuWlanInfo.length; i++) stuWlanInfo[i] = new CFG_WLAN_INFO();
    }
}
