// Stand-in for the vendor's video SDK (written from this project's callers): Network timings handed to SetNetworkParam, in milliseconds.
package com.company.NetSDK;

public class NET_PARAM {
    public int nWaittime;
    public int nConnectTime;
    public int nConnectTryNum;
    public int nSubConnectSpaceTime;
    public int nGetDevInfoTime;
    public int nGetConnInfoTime;
    public int nSearchRecordTime;
    public int nsubDisconnetTime;
}
