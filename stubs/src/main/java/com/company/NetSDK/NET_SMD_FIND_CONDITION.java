// Stand-in for the vendor's video SDK (written from this project's callers): Condition of a smart motion detection search.
package com.company.NetSDK;

public class NET_SMD_FIND_CONDITION {
    public int nChannel;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int nSmdRecordTypeNum;
    public int[] emSmdRecordType = new int[8];
    public int emOrder;
}
