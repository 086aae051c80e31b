// Stand-in for the vendor's video SDK (written from this project's callers): GetDevCaps type 2 input: the packed "Encode" JSON.
package com.company.NetSDK;

public class NET_IN_ENCODE_CFG_CAPS {
    public int nChannelId;
    public byte[] pchEncodeJson;
}
