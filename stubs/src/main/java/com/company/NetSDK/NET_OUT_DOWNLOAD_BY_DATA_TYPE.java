// Stand-in for the vendor's video SDK (written from this project's callers): Output of DownloadByDataType.
package com.company.NetSDK;

public class NET_OUT_DOWNLOAD_BY_DATA_TYPE {
}
