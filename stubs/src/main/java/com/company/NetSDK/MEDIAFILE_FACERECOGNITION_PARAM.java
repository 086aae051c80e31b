// Stand-in for the vendor's video SDK (written from this project's callers): FindFileEx type 3: face recognition search.
package com.company.NetSDK;

public class MEDIAFILE_FACERECOGNITION_PARAM {
    public int nChannelId;
    public NET_TIME stStartTime = new NET_TIME();
    public NET_TIME stEndTime = new NET_TIME();
    public boolean abPersonInfoEx;
    public NET_FACE_PERSON_FILTER stPersonInfoEx = new NET_FACE_PERSON_FILTER();
    public boolean bSimilaryRangeEnable;
    public int[] nSimilaryRange = new int[2];
}
