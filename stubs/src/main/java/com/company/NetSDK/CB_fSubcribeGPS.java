// Stand-in for the vendor's video SDK (written from this project's callers): receives the position reports of a GPS subscription.
package com.company.NetSDK;

public interface CB_fSubcribeGPS {
    void invoke(long lLoginID, GPS_Info info);
}
