// Stand-in for the vendor's video SDK (written from this project's callers): One local alarm output (state 1 = on).
package com.company.NetSDK;

public class ALARM_CONTROL {
    public short index;
    public short state;
}
