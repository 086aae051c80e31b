// Stand-in for the vendor SDK's error codes: the values the apps' own NetSDKError and
// ConnectionError enums map (0x80000000 | n as a signed int), used by the simulated devices.
package stubs.recorder;

public final class Errors {
    public static final int NET_ERROR = -1;
    public static final int NET_NETWORK_ERROR = 0x80000002;
    public static final int NET_INVALID_HANDLE = 0x80000004;
    public static final int NET_OPEN_CHANNEL_ERROR = 0x80000005;
    public static final int NET_ILLEGAL_PARAM = 0x80000007;
    public static final int NET_RETURN_DATA_ERROR = 0x80000015;
    public static final int NET_INSUFFICIENT_BUFFER = 0x80000016;
    public static final int NET_NO_RECORD_FOUND = 0x80000018;
    public static final int NET_NOT_AUTHORIZED = 0x80000019;
    public static final int NET_NO_INIT = 0x8000001D;
    public static final int NET_EMPTY_LIST = 0x8000001F;
    public static final int NET_UNSUPPORTED = 0x8000004F;
    public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    public static final int NET_LOGIN_ERROR_USER = 0x80000065;
    public static final int NET_LOGIN_ERROR_CONNECT = 0x8000006B;
    public static final int NET_USER_NOEXIST = 0x80000093;
    public static final int NET_USER_FLASEPWD = 0x80000096;
    public static final int NET_ERROR_TALK_RIGHTLESS = 0x8000017B;

    /** Login result codes of LoginEx / LoginWithHighLevelSecurity (the apps' ConnectionError). */
    public static final int LOGIN_WRONG_PASSWORD = 1;
    public static final int LOGIN_WRONG_USER = 2;
    public static final int LOGIN_CONNECTION_FAILURE = 9;

    private Errors() {
    }
}
