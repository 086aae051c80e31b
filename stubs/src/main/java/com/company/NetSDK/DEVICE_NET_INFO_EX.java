// Stand-in for the vendor's video SDK (written from this project's callers): One reply of a LAN device search.
package com.company.NetSDK;

public class DEVICE_NET_INFO_EX {
    public int iIPVersion;
    public byte[] szIP = new byte[64];
    public byte[] szSubmask = new byte[16];
    public byte[] szGateway = new byte[16];
    public byte[] szMac = new byte[40];
    public byte[] szDeviceType = new byte[32];
    public byte byManuFactory;
    public byte byDefinition;
    public boolean bDhcpEn;
    public byte byInitStatus;
    public byte[] verifyData = new byte[88];
    public byte[] szSerialNo = new byte[48];
    public byte[] szDevSoftVersion = new byte[128];
    public byte[] szDetailType = new byte[32];
    public byte[] szVendor = new byte[128];
    public byte[] szDevName = new byte[64];
    public byte[] szUserName = new byte[16];
    public byte[] szPassWord = new byte[16];
    public int nPort;
    public int nHttpPort;
    public int wVideoInputCh;
    public int wVideoOutputCh;
    public int wRemoteVideoInputCh;
    public int wAlarmInputCh;
    public int wAlarmOutputCh;
}
