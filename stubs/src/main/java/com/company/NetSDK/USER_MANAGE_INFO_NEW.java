// Stand-in for the vendor's video SDK (written from this project's callers): QueryUserInfoNew: the device's users.
package com.company.NetSDK;

public class USER_MANAGE_INFO_NEW {
    public USER_INFO_NEW[] userList = new USER_INFO_NEW[32];

    public USER_MANAGE_INFO_NEW() {
        for (int i = 0; i < userList.length; i++) userList[i] = new USER_INFO_NEW();
    }
}
