// Stand-in for the vendor's video SDK (written from this project's callers): One recording returned by QueryRecordFile.
package com.company.NetSDK;

public class NET_RECORDFILE_INFO {
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int nRecordFileType;
}
