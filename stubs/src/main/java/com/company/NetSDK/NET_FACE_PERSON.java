// Stand-in for the vendor's video SDK (written from this project's callers): A person of the face database.
package com.company.NetSDK;

public class NET_FACE_PERSON {
    public byte[] szPersonName = new byte[64];
    public byte[] szID = new byte[32];
}
