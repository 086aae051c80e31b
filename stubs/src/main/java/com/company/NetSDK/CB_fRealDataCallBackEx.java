// Stand-in for the vendor's video SDK (written from this project's callers): receives live stream data (dwDataType 0 = device stream).
package com.company.NetSDK;

public interface CB_fRealDataCallBackEx {
    void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param);
}
