// Stand-in for the vendor's video SDK (written from this project's callers): Input of DownloadByDataType (emDataType 0 = device stream, 3 = MP4).
package com.company.NetSDK;

public class NET_IN_DOWNLOAD_BY_DATA_TYPE {
    public int nChannelID;
    public int emRecordType;
    public String szSavedFileName;
    public NET_TIME stStartTime = new NET_TIME();
    public NET_TIME stStopTime = new NET_TIME();
    public int emDataType;
    public CB_fTimeDownLoadPosCallBack cbDownLoadPos;
}
