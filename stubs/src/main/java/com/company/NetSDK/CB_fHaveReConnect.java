// Stand-in for the vendor's video SDK (written from this project's callers): called when a dropped device is logged in again.
package com.company.NetSDK;

public interface CB_fHaveReConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
