// Stand-in for the vendor's video SDK (written from this project's callers): receives playback stream data (dwDataType 0 = device stream); returns the bytes taken.
package com.company.NetSDK;

public interface CB_fDataCallBack {
    int invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize);
}
