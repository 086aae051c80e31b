// Stand-in for the vendor's video SDK (written from this project's callers): QueryDevInfo type 25 input: the Wi-Fi interface to scan with.
package com.company.NetSDK;

public class NET_IN_WLAN_ACCESSPOINT {
    public byte[] szName = new byte[32];
}
