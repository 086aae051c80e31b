// Stand-in for the vendor's video SDK (written from this project's callers): FindFileEx type 4: media file search by event.
package com.company.NetSDK;

public class NET_IN_MEDIA_QUERY_FILE {
    public int nMediaType;
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int nFalgCount;
    public int[] emFalgLists = new int[16];
    public int emResultOrder;
    public int nEventCount;
    public int[] nEventLists = new int[16];
}
