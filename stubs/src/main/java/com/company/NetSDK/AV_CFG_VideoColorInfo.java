// Stand-in for the vendor's video SDK (written from this project's callers): One colour profile of a channel.
package com.company.NetSDK;

public class AV_CFG_VideoColorInfo {
    public int nBrightness;
    public int nContrast;
    public int nSaturation;
    public int nHue;
}
