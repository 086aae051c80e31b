// Stand-in for the vendor's video SDK (written from this project's callers): One light or siren command (emType 1 light, 2 siren; emSwicth 1 on, 2 off).
package com.company.NetSDK;

public class NET_COAXIAL_CONTROL_IO_INFO {
    public int emType;
    public int emSwicth;
    public int emMode;
}
