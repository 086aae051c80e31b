// Stand-in for the vendor's video SDK (written from this project's callers): One encoder stream.
package com.company.NetSDK;

public class CFG_VIDEOENC_OPT {
    public boolean bVideoEnable;
    public boolean bAudioEnable;
    public CFG_VIDEO_FORMAT stuVideoFormat = new CFG_VIDEO_FORMAT();
}
