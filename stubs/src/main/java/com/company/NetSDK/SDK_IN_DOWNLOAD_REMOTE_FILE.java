// Stand-in for the vendor's video SDK (written from this project's callers): Input of DownloadRemoteFile: a device file path and a local destination.
package com.company.NetSDK;

public class SDK_IN_DOWNLOAD_REMOTE_FILE {
    public String pszFileName;
    public String pszFileDst;
}
