// Stand-in for the vendor's video SDK (written from this project's callers): One result of a face recognition search (type 3).
package com.company.NetSDK;

public class MEDIAFILE_FACERECOGNITION_INFO {
    public int nChannelId;
    public NET_TIME stTime = new NET_TIME();
    public NET_FACE_CANDIDATE[] stuCandidatesEx = new NET_FACE_CANDIDATE[4];
    public NET_FACE_ATTRIBUTES stuFaceInfoObject = new NET_FACE_ATTRIBUTES();
    public NET_FACE_GENERAL_INFO stuGeneralInfo = new NET_FACE_GENERAL_INFO();

    public MEDIAFILE_FACERECOGNITION_INFO() {
        for (int i = 0; i < stuCandidatesEx.length; i++) stuCandidatesEx[i] = new NET_FACE_CANDIDATE();
    }
}
