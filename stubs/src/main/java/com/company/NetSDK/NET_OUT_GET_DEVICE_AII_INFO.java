// Stand-in for the vendor's video SDK (written from this project's callers): Output of GetDeviceAllInfo.
package com.company.NetSDK;

public class NET_OUT_GET_DEVICE_AII_INFO {
    public int nInfoCount;
    public NET_DEVICE_STORAGE_INFO[] stuStorageInfo = new NET_DEVICE_STORAGE_INFO[8];

    public NET_OUT_GET_DEVICE_AII_INFO() {
        for (int i = 0; i < stuStorageInfo.length; i++) stuStorageInfo[i] = new NET_DEVICE_STORAGE_INFO();
    }
}
