// Stand-in for the vendor's video SDK (written from this project's callers): ControlDevice type 231: the partition to format.
package com.company.NetSDK;

public class SDK_FORMAT_PATITION {
    public String pszStorageName;
    public String pszPatitionName;
    public String pszFileSystem;
}
