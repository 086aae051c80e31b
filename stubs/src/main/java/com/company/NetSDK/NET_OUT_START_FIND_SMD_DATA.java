// Stand-in for the vendor's video SDK (written from this project's callers): Output of StartFindSMDData.
package com.company.NetSDK;

public class NET_OUT_START_FIND_SMD_DATA {
    public int nToken;
    public int nCount;
}
