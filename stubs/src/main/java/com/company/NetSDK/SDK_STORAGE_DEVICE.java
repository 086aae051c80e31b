// Stand-in for the vendor's video SDK (written from this project's callers): Storage device details from GetStorageDeviceInfo (sizes in bytes).
package com.company.NetSDK;

public class SDK_STORAGE_DEVICE {
    public byte[] szName = new byte[128];
    public long nTotalSpace;
    public long nFreeSpace;
    public int nPhysicNo;
    public byte[] szModule = new byte[64];
    public SDK_STORAGE_PARTITION[] stuPartitions = new SDK_STORAGE_PARTITION[8];

    public SDK_STORAGE_DEVICE() {
        for (int i = 0; i < stuPartitions.length; i++) stuPartitions[i] = new SDK_STORAGE_PARTITION();
    }
}
