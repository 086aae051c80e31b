// Stand-in for the vendor's video SDK (written from this project's callers): SetDevConfig command 21: Wi-Fi to join.
package com.company.NetSDK;

public class SDKDEV_WLAN_INFO {
    public int nEnable;
    public byte[] szSSID = new byte[36];
    public int nLinkMode;
    public int nEncryption;
    public byte[][] szKeys = new byte[4][128];
    public byte[] szWPAKeys = new byte[128];
    public byte byConnectedFlag;
}
