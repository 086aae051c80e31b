// Stand-in for the vendor's video SDK (written from this project's callers): One partition of an SD card in GetDeviceAllInfo.
package com.company.NetSDK;

public class NET_STORAGE_PARTITION_INFO {
    public int emType;
    public double dTotalBytes;
    public double dUsedBytes;
}
