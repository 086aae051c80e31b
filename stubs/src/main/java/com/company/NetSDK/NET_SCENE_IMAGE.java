// Stand-in for the vendor's video SDK (written from this project's callers): The scene picture of a face detection event.
package com.company.NetSDK;

public class NET_SCENE_IMAGE {
    public byte[] szFilePath = new byte[260];
}
