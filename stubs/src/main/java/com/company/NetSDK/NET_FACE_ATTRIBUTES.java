// Stand-in for the vendor's video SDK (written from this project's callers): Attributes of a detected face.
package com.company.NetSDK;

public class NET_FACE_ATTRIBUTES {
    public int emSex;
    public int nAge;
    public int emBeard;
    public int emGlasses;
    public int emMask;
}
