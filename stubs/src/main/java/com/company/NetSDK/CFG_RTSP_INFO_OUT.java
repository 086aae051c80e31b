// Stand-in for the vendor's video SDK (written from this project's callers): "RTSP" configuration.
package com.company.NetSDK;

public class CFG_RTSP_INFO_OUT {
    public int nPort;
}
