// Stand-in for the vendor's video SDK (written from this project's callers): "ExAlarmOut" configuration of one multibox output (nOutputMode 1 = on).
package com.company.NetSDK;

public class CFG_EXALARMOUTPUT_INFO {
    public int nOutputMode;
}
