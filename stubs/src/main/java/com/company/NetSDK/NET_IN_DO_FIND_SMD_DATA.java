// Stand-in for the vendor's video SDK (written from this project's callers): Input of DoFindSMDData.
package com.company.NetSDK;

public class NET_IN_DO_FIND_SMD_DATA {
    public int nToken;
    public int nOffset;
    public int nCount;
}
