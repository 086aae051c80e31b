// Stand-in for the vendor's video SDK (written from this project's callers): One result of a face detection search (type 6).
package com.company.NetSDK;

public class MEDIAFILE_FACE_DETECTION_INFO {
    public int ch;
    public NET_TIME starttime = new NET_TIME();
    public int emSex;
    public int nAge;
    public int emBeard;
    public int emGlasses;
    public int emMask;
    public byte[] szFaceObjectUrl = new byte[260];
    public byte[] szFilePath = new byte[260];
    public NET_SCENE_IMAGE stuSceneImage = new NET_SCENE_IMAGE();
}
