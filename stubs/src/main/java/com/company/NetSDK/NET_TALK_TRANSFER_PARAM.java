// Stand-in for the vendor's video SDK (written from this project's callers): SetDeviceMode type 11: talk transfer.
package com.company.NetSDK;

public class NET_TALK_TRANSFER_PARAM {
    public boolean bTransfer;
}
