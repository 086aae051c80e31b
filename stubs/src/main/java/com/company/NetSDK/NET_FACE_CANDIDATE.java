// Stand-in for the vendor's video SDK (written from this project's callers): A face database match.
package com.company.NetSDK;

public class NET_FACE_CANDIDATE {
    public byte bySimilarity;
    public NET_FACE_PERSON stPersonInfo = new NET_FACE_PERSON();
}
