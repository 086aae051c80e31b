// Stand-in for the vendor's video SDK (written from this project's callers): One SD card in GetDeviceAllInfo.
package com.company.NetSDK;

public class NET_DEVICE_STORAGE_INFO {
    public byte[] szName = new byte[128];
    public int emState;
    public int nPartition;
    public NET_STORAGE_PARTITION_INFO[] stuPartitionInfo = new NET_STORAGE_PARTITION_INFO[8];

    public NET_DEVICE_STORAGE_INFO() {
        for (int i = 0; i < stuPartitionInfo.length; i++) stuPartitionInfo[i] = new NET_STORAGE_PARTITION_INFO();
    }
}
