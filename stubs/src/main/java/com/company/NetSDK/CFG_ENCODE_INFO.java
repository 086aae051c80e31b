// Stand-in for the vendor's video SDK (written from this project's callers): "Encode" configuration of one channel.
package com.company.NetSDK;

public class CFG_ENCODE_INFO {
    public CFG_VIDEOENC_OPT[] stuMainStream = new CFG_VIDEOENC_OPT[3];
    public CFG_VIDEOENC_OPT[] stuExtraStream = new CFG_VIDEOENC_OPT[3];

    public CFG_ENCODE_INFO() {
        for (int i = 0; i < stuMainStream.length; i++) stuMainStream[i] = new CFG_VIDEOENC_OPT();
        for (int i = 0; i < stuExtraStream.length; i++) stuExtraStream[i] = new CFG_VIDEOENC_OPT();
    }
}
