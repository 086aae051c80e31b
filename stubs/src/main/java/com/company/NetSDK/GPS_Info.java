// Stand-in for the vendor's video SDK (written from this project's callers): One position report delivered to the GPS subscription callback.
package com.company.NetSDK;

public class GPS_Info {
    public double longitude;
    public double latidude;
    public double height;
    public double speed;
    public boolean antennaState;
}
