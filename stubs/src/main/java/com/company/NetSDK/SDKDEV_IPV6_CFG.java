// Stand-in for the vendor's video SDK (written from this project's callers): GetDevConfig command 94: IPv6.
package com.company.NetSDK;

public class SDKDEV_IPV6_CFG {
    public byte[] szHostIP = new byte[64];
    public int dwPreFix;
    public byte[] szGateWay = new byte[64];
    public byte[] szPrimaryDns = new byte[64];
    public byte[] szSecondDns = new byte[64];
}
