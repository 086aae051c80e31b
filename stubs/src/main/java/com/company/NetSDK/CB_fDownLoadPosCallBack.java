// Stand-in for the vendor's video SDK (written from this project's callers): playback progress in KB (dwDownLoadSize -1 = end).
package com.company.NetSDK;

public interface CB_fDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
