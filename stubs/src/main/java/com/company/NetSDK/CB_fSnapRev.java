// Stand-in for the vendor's video SDK (written from this project's callers): receives the JPEG of a SnapPictureEx request; dwCmdSerial is the request's CmdSerial.
package com.company.NetSDK;

public interface CB_fSnapRev {
    void invoke(long lLoginID, byte[] pBuf, int RevLen, int EncodeType, int CmdSerial);
}
