// The build constants Android's build would generate for this app.
// IP_MULTICAST_GROUP is "" as in Guardian's searcher (it resolves to loopback).
package br.com.pelretra.integrador;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "br.com.pelretra.integrador";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 2007291024;
    public static final String VERSION_NAME = "1.4";
    public static final String IP_MULTICAST_GROUP = "";
    public static final String TAG_LOG = "Integrador";
}
