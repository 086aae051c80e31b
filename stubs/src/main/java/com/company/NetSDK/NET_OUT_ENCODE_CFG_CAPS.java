// Stand-in for the vendor's video SDK (written from this project's callers): GetDevCaps type 2 output.
package com.company.NetSDK;

public class NET_OUT_ENCODE_CFG_CAPS {
    public NET_STREAM_CFG_CAPS[] stuMainFormatCaps = new NET_STREAM_CFG_CAPS[3];
    public NET_STREAM_CFG_CAPS[] stuExtraFormatCaps = new NET_STREAM_CFG_CAPS[3];

    public NET_OUT_ENCODE_CFG_CAPS() {
        for (int i = 0; i < stuMainFormatCaps.length; i++) stuMainFormatCaps[i] = new NET_STREAM_CFG_CAPS();
        for (int i = 0; i < stuExtraFormatCaps.length; i++) stuExtraFormatCaps[i] = new NET_STREAM_CFG_CAPS();
    }
}
