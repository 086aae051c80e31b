// Stand-in for the vendor's video SDK (written from this project's callers): One audio format of a talk session.
package com.company.NetSDK;

public class NET_TALK_FORMAT {
    public int encodeType;
    public int nAudioBit;
    public int dwSampleRate;
    public int nPacketPeriod;
}
