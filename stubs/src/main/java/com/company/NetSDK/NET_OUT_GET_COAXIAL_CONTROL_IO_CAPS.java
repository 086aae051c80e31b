// Stand-in for the vendor's video SDK (written from this project's callers): GetDevCaps type 30 output: which lights and sirens a camera has.
package com.company.NetSDK;

public class NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS {
    public boolean bSupportControlLight;
    public boolean bSupportControlSpeaker;
    public boolean bSupportControlSuperLight;
    public boolean bSupportControlIntelliLight;
    public boolean bSupportControlFullcolorLight;
    public boolean bSupportControlWhiteBlueLight;
    public boolean bSupportControlIntelliSpeaker;
}
