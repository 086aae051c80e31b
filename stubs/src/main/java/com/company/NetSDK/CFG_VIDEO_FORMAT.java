// Stand-in for the vendor's video SDK (written from this project's callers): Video format of one encoder stream.
package com.company.NetSDK;

public class CFG_VIDEO_FORMAT {
    public int emCompression;
    public int nWidth;
    public int nHeight;
    public int emBitRateControl;
    public int nBitRate;
    public float nFrameRate;
    public int nIFrameInterval;
    public int emImageQuality;
    public int emProfile;
}
