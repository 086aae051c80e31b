// Stand-in for the vendor's video SDK (written from this project's callers): QueryDevState type 15: firmware version, model and build date (year<<16 | month<<8 | day).
package com.company.NetSDK;

public class SDKDEV_VERSION_INFO {
    public byte[] szSoftWareVersion = new byte[64];
    public int dwSoftwareBuildDate;
    public byte[] szDevType = new byte[64];
}
