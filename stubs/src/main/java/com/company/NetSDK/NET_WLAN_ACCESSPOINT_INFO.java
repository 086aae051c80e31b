// Stand-in for the vendor's video SDK (written from this project's callers): One access point found by a Wi-Fi scan.
package com.company.NetSDK;

public class NET_WLAN_ACCESSPOINT_INFO {
    public byte[] szSSID = new byte[36];
    public int nStrength;
    public int nAuthMode;
    public int nEncrAlgr;
}
