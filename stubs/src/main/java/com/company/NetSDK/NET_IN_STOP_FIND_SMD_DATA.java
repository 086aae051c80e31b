// Stand-in for the vendor's video SDK (written from this project's callers): Input of StopFindSMDData.
package com.company.NetSDK;

public class NET_IN_STOP_FIND_SMD_DATA {
    public int nToken;
}
