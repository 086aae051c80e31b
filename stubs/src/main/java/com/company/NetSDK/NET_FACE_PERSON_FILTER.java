// Stand-in for the vendor's video SDK (written from this project's callers): Person filter of a face recognition search.
package com.company.NetSDK;

public class NET_FACE_PERSON_FILTER {
    public byte bySex;
    public boolean bAgeEnable;
    public int[] nAgeRange = new int[2];
    public int emBeard;
    public byte byGlasses;
    public int emMask;
}
