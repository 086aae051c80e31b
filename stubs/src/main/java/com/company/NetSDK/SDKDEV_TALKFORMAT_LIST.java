// Stand-in for the vendor's video SDK (written from this project's callers): Talk audio formats.
package com.company.NetSDK;

public class SDKDEV_TALKFORMAT_LIST {
    public NET_TALK_FORMAT[] type = new NET_TALK_FORMAT[16];

    public SDKDEV_TALKFORMAT_LIST() {
        for (int i = 0; i < type.length; i++) type[i] = new NET_TALK_FORMAT();
    }
}
