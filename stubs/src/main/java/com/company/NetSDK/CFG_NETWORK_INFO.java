// Stand-in for the vendor's video SDK (written from this project's callers): "Network" configuration.
package com.company.NetSDK;

public class CFG_NETWORK_INFO {
    public CFG_NETWORK_INTERFACE[] stuInterfaces = new CFG_NETWORK_INTERFACE[8];

    public CFG_NETWORK_INFO() {
        for (int i = 0; i < stuInterfaces.length; i++) stuInterfaces[i] = new CFG_NETWORK_INTERFACE();
    }
}
