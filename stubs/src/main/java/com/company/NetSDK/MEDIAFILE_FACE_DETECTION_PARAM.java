// Stand-in for the vendor's video SDK (written from this project's callers): FindFileEx type 6: face detection search.
package com.company.NetSDK;

public class MEDIAFILE_FACE_DETECTION_PARAM {
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int emSex;
    public boolean bAgeEnable;
    public int[] nAgeRange = new int[2];
    public int emBeard;
    public int emGlasses;
    public int emMask;
    public int emPicType;
}
