// Stand-in for the vendor's video SDK (written from this project's callers): Output of DownloadRemoteFile.
package com.company.NetSDK;

public class SDK_OUT_DOWNLOAD_REMOTE_FILE {
}
