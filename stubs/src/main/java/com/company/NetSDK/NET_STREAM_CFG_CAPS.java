// Stand-in for the vendor's video SDK (written from this project's callers): Encoder capabilities of one stream.
package com.company.NetSDK;

public class NET_STREAM_CFG_CAPS {
    public int dwEncodeModeMask;
    public byte[] bH264ProfileRank = new byte[8];
    public NET_RESOLUTION_INFO[] stuResolutionTypes = new NET_RESOLUTION_INFO[32];
    public int nFPSMax;
    public int nMinBitRateOptions;
    public int nMaxBitRateOptions;
    public int nAudioCompressionTypeNum;
    public int[] nAudioCompressionTypes = new int[16];

    public NET_STREAM_CFG_CAPS() {
        for (int i = 0; i < stuResolutionTypes.length; i++) stuResolutionTypes[i] = new NET_RESOLUTION_INFO();
    }
}
