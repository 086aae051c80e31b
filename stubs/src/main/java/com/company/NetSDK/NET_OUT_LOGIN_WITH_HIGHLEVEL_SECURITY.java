// Stand-in for the vendor's video SDK (written from this project's callers): Output of LoginWithHighLevelSecurity; nError uses the login codes (1 wrong password, 2 unknown user...).
package com.company.NetSDK;

public class NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY {
    public NET_DEVICEINFO_EX stuDeviceInfo = new NET_DEVICEINFO_EX();
    public int nError;
}
