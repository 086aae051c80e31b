// Stand-in for the vendor's video SDK (written from this project's callers): ControlDeviceEx type 65559 output.
package com.company.NetSDK;

public class NET_OUT_CONTROL_COAXIAL_CONTROL_IO {
}
