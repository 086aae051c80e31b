// Stand-in for the vendor's video SDK (written from this project's callers): One Wi-Fi interface of the "WLan" configuration.
package com.company.NetSDK;

public class CFG_WLAN_INFO {
    public byte[] szSSID = new byte[128];
    public CFG_WLAN_NETWORK stuNetwork = new CFG_WLAN_NETWORK();
}
