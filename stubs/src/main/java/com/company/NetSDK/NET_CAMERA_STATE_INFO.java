// Stand-in for the vendor's video SDK (written from this project's callers): Connection state of one channel (0 unknown, 1 connecting, 2 connected, 3 disconnected, 4 empty, 5 disabled).
package com.company.NetSDK;

public class NET_CAMERA_STATE_INFO {
    public int nChannel;
    public int emConnectionState;
}
