// Stand-in for the vendor's video SDK (written from this project's callers): "ChannelTitle" configuration of one channel.
package com.company.NetSDK;

public class AV_CFG_ChannelName {
    public byte[] szName = new byte[64];
}
