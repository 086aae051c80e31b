// Stand-in for the vendor's video SDK (written from this project's callers): Addresses of a Wi-Fi interface.
package com.company.NetSDK;

public class CFG_WLAN_NETWORK {
    public byte[] szIPAddress = new byte[40];
    public byte[] szSubnetMask = new byte[40];
    public byte[] szDefaultGateway = new byte[40];
}
