// Stand-in for the vendor's video SDK (written from this project's callers): QueryDevInfo type 14 input.
package com.company.NetSDK;

public class NET_IN_GET_CAMERA_STATEINFO {
    public boolean bGetAllFlag;
}
