// Stand-in for the vendor's video SDK (written from this project's callers): QueryRecordStatus: one flag per day of the month, 1 = has recordings.
package com.company.NetSDK;

public class NET_RECORD_STATUS {
    public byte[] flag = new byte[31];
}
