// Stand-in for the vendor's video SDK (written from this project's callers): Pictures of a face recognition event.
package com.company.NetSDK;

public class NET_FACE_GENERAL_INFO {
    public byte[][] szObjectUrls = new byte[4][260];
    public byte[] szFilePath = new byte[260];
}
