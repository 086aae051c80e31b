// Stand-in for the vendor's video SDK (written from this project's callers): Output of StopFindSMDData.
package com.company.NetSDK;

public class NET_OUT_STOP_FIND_SMD_DATA {
}
