// Stand-in for the vendor's video SDK (written from this project's callers): Input of GetCloudUpgraderState.
package com.company.NetSDK;

public class NET_IN_GET_CLOUD_UPGRADER_STATE {
}
