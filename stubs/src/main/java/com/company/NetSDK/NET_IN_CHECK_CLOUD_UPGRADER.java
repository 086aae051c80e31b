// Stand-in for the vendor's video SDK (written from this project's callers): Input of CheckCloudUpgrader.
package com.company.NetSDK;

public class NET_IN_CHECK_CLOUD_UPGRADER {
    public int nWay;
}
