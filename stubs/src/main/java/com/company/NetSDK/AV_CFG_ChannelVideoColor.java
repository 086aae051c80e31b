// Stand-in for the vendor's video SDK (written from this project's callers): "VideoColor" configuration of one channel.
package com.company.NetSDK;

public class AV_CFG_ChannelVideoColor {
    public int nColorNum;
    public AV_CFG_VideoColorInfo[] stuColor = new AV_CFG_VideoColorInfo[8];

    public AV_CFG_ChannelVideoColor() {
        for (int i = 0; i < stuColor.length; i++) stuColor[i] = new AV_CFG_VideoColorInfo();
    }
}
