// Stand-in for the vendor's video SDK (written from this project's callers): called when a logged-in device drops.
package com.company.NetSDK;

public interface CB_fDisConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
