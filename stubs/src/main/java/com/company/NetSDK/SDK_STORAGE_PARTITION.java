// Stand-in for the vendor's video SDK (written from this project's callers): One partition of a storage device.
package com.company.NetSDK;

public class SDK_STORAGE_PARTITION {
    public byte[] szFileSystem = new byte[16];
}
