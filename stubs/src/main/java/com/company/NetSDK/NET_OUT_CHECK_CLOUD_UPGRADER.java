// Stand-in for the vendor's video SDK (written from this project's callers): Output of CheckCloudUpgrader.
package com.company.NetSDK;

public class NET_OUT_CHECK_CLOUD_UPGRADER {
    public byte[] szOldVersion = new byte[64];
    public byte[] szNewVersion = new byte[64];
    public byte[] szPackageURL = new byte[256];
    public byte[] szPackageID = new byte[64];
    public byte[] szCheckSum = new byte[64];
}
