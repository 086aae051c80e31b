// Stand-in for the vendor's video SDK (written from this project's callers): ControlDeviceEx type 65559 input.
package com.company.NetSDK;

public class NET_IN_CONTROL_COAXIAL_CONTROL_IO {
    public int nChannel;
    public int nInfoCount;
    public NET_COAXIAL_CONTROL_IO_INFO[] stInfo = new NET_COAXIAL_CONTROL_IO_INFO[8];

    public NET_IN_CONTROL_COAXIAL_CONTROL_IO() {
        for (int i = 0; i < stInfo.length; i++) stInfo[i] = new NET_COAXIAL_CONTROL_IO_INFO();
    }
}
