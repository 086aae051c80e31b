// Stand-in for the vendor's video SDK (written from this project's callers): One network interface of the "Network" configuration.
package com.company.NetSDK;

public class CFG_NETWORK_INTERFACE {
    public byte[] szName = new byte[128];
    public byte[] szIP = new byte[40];
    public byte[] szSubnetMask = new byte[40];
    public byte[] szDefGateway = new byte[40];
    public boolean bDhcpEnable;
    public byte[][] szDnsServers = new byte[2][40];
    public byte[] szMacAddress = new byte[40];
}
