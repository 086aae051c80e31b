// Stand-in for the vendor's video SDK (written from this project's callers): The package ExecuteCloudUpgrader installs.
package com.company.NetSDK;

public class NET_CLOUD_UPGRADER_INFO {
    public byte[] szPackageURL = new byte[256];
    public byte[] szPackageID = new byte[64];
    public byte[] szCheckSum = new byte[64];
}
