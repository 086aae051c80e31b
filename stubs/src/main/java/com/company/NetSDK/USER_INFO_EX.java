// Stand-in for the vendor's video SDK (written from this project's callers): One device user.
package com.company.NetSDK;

public class USER_INFO_EX {
    public int dwID;
    public int dwGroupID;
    public byte[] name = new byte[128];
    public char[] passWord = new char[64];
    public int dwRightNum;
    public int[] rights = new int[128];
    public byte[] memo = new byte[32];
    public int dwFouctionMask;
}
