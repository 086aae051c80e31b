// Stand-in for the vendor's video SDK (written from this project's callers): download progress in KB; dwDownLoadSize -1 marks the end of the download.
package com.company.NetSDK;

public interface CB_fTimeDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO recordfileinfo);
}
