// Stand-in for the vendor's video SDK (written from this project's callers): Output of GetCloudUpgraderState.
package com.company.NetSDK;

public class NET_OUT_GET_CLOUD_UPGRADER_STATE {
    public int emState;
    public int nProgress;
}
