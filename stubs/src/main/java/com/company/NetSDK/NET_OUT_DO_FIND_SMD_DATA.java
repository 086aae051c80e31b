// Stand-in for the vendor's video SDK (written from this project's callers): Output of DoFindSMDData.
package com.company.NetSDK;

public class NET_OUT_DO_FIND_SMD_DATA {
    public int nFindInfoNum;
    public NET_SMD_DATA_INFO[] stuSMDDataInfo = new NET_SMD_DATA_INFO[64];

    public NET_OUT_DO_FIND_SMD_DATA() {
        for (int i = 0; i < stuSMDDataInfo.length; i++) stuSMDDataInfo[i] = new NET_SMD_DATA_INFO();
    }
}
