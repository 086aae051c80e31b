// Stand-in for the vendor's video SDK (written from this project's callers): A single boolean answer.
package com.company.NetSDK;

public class BOOL_RET {
    public boolean value;
}
