// Stand-in for the vendor's video SDK (written from this project's callers): One smart motion detection record (emSmdRecordType 1 people, 2 vehicle).
package com.company.NetSDK;

public class NET_SMD_DATA_INFO {
    public int nChannel;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int emSmdRecordType;
}
