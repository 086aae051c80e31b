// Stand-in for the vendor's video SDK (written from this project's callers): State of one disk inside SDK_HARDDISK_STATE; dwStatus low byte = status, next byte = operation type.
package com.company.NetSDK;

public class NET_DEV_DISKSTATE {
    public int dwStatus;
    public byte bDiskNum;
}
