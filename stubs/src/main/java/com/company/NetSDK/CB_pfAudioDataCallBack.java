// Stand-in for the vendor's video SDK (written from this project's callers): receives talk audio from the device (byAudioFlag 1 = from the device).
package com.company.NetSDK;

public interface CB_pfAudioDataCallBack {
    void invoke(long lTalkHandle, byte[] pDataBuf, byte byAudioFlag);
}
