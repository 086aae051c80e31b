// Stand-in for the vendor's video SDK (written from this project's callers): One storage device name from GetStorageDeviceNames.
package com.company.NetSDK;

public class SDK_STORAGE_DEVICE_NAME {
    public byte[] szName = new byte[128];
}
