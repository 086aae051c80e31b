// Stand-in for the vendor's video SDK (written from this project's callers): A date and time as the SDK passes it (month 1-12).
package com.company.NetSDK;

public class NET_TIME {
    public long dwYear;
    public long dwMonth;
    public long dwDay;
    public long dwHour;
    public long dwMinute;
    public long dwSecond;
}
