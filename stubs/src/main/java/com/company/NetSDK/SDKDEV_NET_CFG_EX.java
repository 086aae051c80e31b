// Stand-in for the vendor's video SDK (written from this project's callers): GetDevConfig command 91: service ports.
package com.company.NetSDK;

public class SDKDEV_NET_CFG_EX {
    public int wTcpMaxConnectNum;
    public int wTcpPort;
    public int wHttpPort;
    public int wHttpsPort;
}
