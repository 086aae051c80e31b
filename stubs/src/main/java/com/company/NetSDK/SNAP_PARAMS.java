// Stand-in for the vendor's video SDK (written from this project's callers): Request of SnapPictureEx; CmdSerial comes back in the snapshot callback.
package com.company.NetSDK;

public class SNAP_PARAMS {
    public int Channel;
    public int Quality;
    public int ImageSize;
    public int mode;
    public int CmdSerial;
}
