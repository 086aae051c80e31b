// Stand-in for the vendor's video SDK (written from this project's callers): "alarm.getExAlarmBoxCaps": inputs and outputs of one multibox.
package com.company.NetSDK;

public class CFG_CAP_EXALARMBOX_INFO {
    public int nAlarmInCount;
    public int nAlarmOutCount;
}
