// Stand-in for the vendor's video SDK (written from this project's callers): QueryUserInfoEx: the device's users.
package com.company.NetSDK;

public class USER_MANAGE_INFO_EX {
    public USER_INFO_EX[] userList = new USER_INFO_EX[32];

    public USER_MANAGE_INFO_EX() {
        for (int i = 0; i < userList.length; i++) userList[i] = new USER_INFO_EX();
    }
}
