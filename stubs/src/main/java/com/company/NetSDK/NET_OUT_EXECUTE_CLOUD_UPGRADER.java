// Stand-in for the vendor's video SDK (written from this project's callers): Output of ExecuteCloudUpgrader.
package com.company.NetSDK;

public class NET_OUT_EXECUTE_CLOUD_UPGRADER {
}
