// Stand-in for the vendor's video SDK (written from this project's callers): Input of ExecuteCloudUpgrader.
package com.company.NetSDK;

public class NET_IN_EXECUTE_CLOUD_UPGRADER {
    public int nWay;
    public byte[] szNewVersion = new byte[64];
    public NET_CLOUD_UPGRADER_INFO stInfo = new NET_CLOUD_UPGRADER_INFO();
}
