// Stand-in for the vendor's video SDK (written from this project's callers): QueryDevInfo type 14
// output, the connection state of each channel; sized by the caller.
package com.company.NetSDK;

public class NET_OUT_GET_CAMERA_STATEINFO {
    public int nValidNum;
    public NET_CAMERA_STATE_INFO[] pCameraStateInfo;

    public NET_OUT_GET_CAMERA_STATEINFO() {
        this(256);
    }

    public NET_OUT_GET_CAMERA_STATEINFO(int nMaxNum) {
        pCameraStateInfo = new NET_CAMERA_STATE_INFO[Math.max(nMaxNum, 0)];
        for (int i = 0; i < pCameraStateInfo.length; i++) pCameraStateInfo[i] = new NET_CAMERA_STATE_INFO();
    }
}
