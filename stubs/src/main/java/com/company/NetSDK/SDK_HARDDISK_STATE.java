// Stand-in for the vendor's video SDK (written from this project's callers): QueryDevState type 4: disk states.
package com.company.NetSDK;

public class SDK_HARDDISK_STATE {
    public int dwDiskNum;
    public NET_DEV_DISKSTATE[] stDisks = new NET_DEV_DISKSTATE[32];

    public SDK_HARDDISK_STATE() {
        for (int i = 0; i < stDisks.length; i++) stDisks[i] = new NET_DEV_DISKSTATE();
    }
}
