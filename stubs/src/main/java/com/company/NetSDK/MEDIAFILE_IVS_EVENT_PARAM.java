// Stand-in for the vendor's video SDK (written from this project's callers): FindFileEx type 7: IVS event search.
package com.company.NetSDK;

public class MEDIAFILE_IVS_EVENT_PARAM {
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int nFlagCount;
    public int[] emFlagLists = new int[16];
    public int nRuleType;
    public int nIvsObjectNum;
    public int[] emIvsObject = new int[16];
}
