// Stand-in for the vendor's video SDK (written from this project's callers): One result of an IVS event search (type 7).
package com.company.NetSDK;

public class MEDIAFILE_IVS_EVENT_INFO {
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int[] nEventLists = new int[16];
    public int emIvsObject;
    public int nRuleType;
    public byte[] szFilePath = new byte[260];
}
