// Stand-in for the vendor's video SDK (written from this project's callers): Input of StartFindSMDData.
package com.company.NetSDK;

public class NET_IN_START_FIND_SMD_DATA {
    public NET_SMD_FIND_CONDITION stuCondition = new NET_SMD_FIND_CONDITION();
}
