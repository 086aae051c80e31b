// Stand-in for the vendor's video SDK (written from this project's callers): Input of GetDeviceAllInfo.
package com.company.NetSDK;

public class NET_IN_GET_DEVICE_AII_INFO {
}
