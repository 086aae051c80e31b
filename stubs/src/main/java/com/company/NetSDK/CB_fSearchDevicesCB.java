// Stand-in for the vendor's video SDK (written from this project's callers): called once per device reply of a LAN search.
package com.company.NetSDK;

public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
