// Stand-in for the vendor's video SDK (written from this project's callers): Channel counts of one direction (video in or out).
package com.company.NetSDK;

public class NET_CHN_COUNT_INFO {
    public int nCurLocal;
    public int nCurRemote;
}
