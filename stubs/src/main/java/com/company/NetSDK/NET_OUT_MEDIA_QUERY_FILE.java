// Stand-in for the vendor's video SDK (written from this project's callers): One result of a media file search (type 4).
package com.company.NetSDK;

public class NET_OUT_MEDIA_QUERY_FILE {
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int[] nEventLists = new int[16];
    public byte[] szFilePath = new byte[260];
}
