// Stand-in for the vendor's video SDK (written from this project's callers): Output of InitDevAccountByIP.
package com.company.NetSDK;

public class NET_OUT_INIT_DEVICE_ACCOUNT {
}
