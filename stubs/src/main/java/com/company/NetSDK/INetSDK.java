// Stand-in for the vendor's network video SDK (written from this project's callers): the static
// entry points the apps call, backed by the simulated recorders of stubs.recorder. Logins, live
// and playback streams, snapshots, searches, settings, users, storage, events and downloads act on
// the simulated devices; a failed call returns false / 0 and GetLastError tells why (per thread).
package com.company.NetSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.recorder.Bytes;
import stubs.recorder.Device;
import stubs.recorder.Frames;
import stubs.recorder.Mp4Writer;
import stubs.recorder.Picture;
import stubs.recorder.Recorder;
import stubs.recorder.Recorder.Session;
import stubs.recorder.Recordings;
import stubs.recorder.StructJson;

import static stubs.recorder.Errors.*;

public class INetSDK {

    private static final ThreadLocal<Integer> lastError = ThreadLocal.withInitial(() -> 0);
    private static volatile boolean initialized;
    private static volatile CB_fDisConnect disconnectCallback;
    private static volatile CB_fHaveReConnect reconnectCallback;
    private static volatile CB_fSnapRev snapCallback;
    private static volatile CB_fSubcribeGPS gpsCallback;
    private static volatile boolean gdpr;
    private static final NET_PARAM networkParam = new NET_PARAM();

    /** Per login: stream type chosen with SetDeviceMode 6 (1 main, 2 or 4 extra). */
    private static final Map<Long, Integer> streamTypes = new HashMap<>();
    private static final Map<Long, Stream> streams = new HashMap<>();
    private static final Map<Long, Session> talks = new HashMap<>();
    private static final Map<Long, Finder> finders = new HashMap<>();
    private static final Map<Integer, List<Recordings.Item>> smdTokens = new HashMap<>();
    private static final Map<Long, ScheduledFuture<?>> gps = new HashMap<>();
    private static final Map<Long, Boolean> searches = new HashMap<>();

    private static final String SNAP_PATH = "/mnt/sd/snap/ch%d/%d_%s.jpg";
    private static final Pattern SNAP = Pattern.compile("/mnt/sd/snap/ch(\\d+)/(\\d+)_\\w+\\.jpg");
    private static final int[] IVS_RULES = {2, 3, 5, 277};

    private static final class Stream {
        final long handle;
        final Session session;
        final int channel;
        final boolean main;
        volatile CB_fRealDataCallBackEx live;
        volatile int liveParam;
        volatile CB_fDataCallBack data;
        volatile CB_fDownLoadPosCallBack pos;
        volatile int speed; // playback: steps of x2 (positive) or /2 (negative)
        long cursor;
        long end;
        long begin;
        ScheduledFuture<?> task;

        Stream(long handle, Session session, int channel, boolean main) {
            this.handle = handle;
            this.session = session;
            this.channel = channel;
            this.main = main;
        }
    }

    private static final class Finder {
        final int type;
        final List<Object> results;
        int cursor;

        Finder(int type, List<Object> results) {
            this.type = type;
            this.results = results;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Library, callbacks and errors

    public static void LoadLibrarys() {
    }

    public static boolean Init(CB_fDisConnect cbDisConnect) {
        disconnectCallback = cbDisConnect;
        initialized = true;
        return true;
    }

    public static void SetAutoReconnect(CB_fHaveReConnect cbAutoConnect) {
        reconnectCallback = cbAutoConnect;
    }

    /**
     * The copy goes into networkParam, which no call in this stub reads, so these settings change
     * nothing here; the SDK uses them for its connections to devices.
     */
    public static void SetNetworkParam(NET_PARAM param) {
        if (param != null) StructJson.copy(param, networkParam);
    }

    public static void SetSnapRevCallBack(CB_fSnapRev cbSnapRev) {
        snapCallback = cbSnapRev;
    }

    public static boolean SetGDPREnable(boolean enable) {
        gdpr = enable;
        return true;
    }

    public static int GetLastError() {
        return lastError.get();
    }

    private static boolean fail(int code) {
        lastError.set(code);
        return false;
    }

    private static long failHandle(int code) {
        lastError.set(code);
        return 0;
    }

    private static Session session(long loginId) {
        Session s = Recorder.session(loginId);
        if (s == null) lastError.set(NET_INVALID_HANDLE);
        return s;
    }

    private static Session admin(long loginId) {
        Session s = session(loginId);
        if (s != null && !s.user.admin) {
            lastError.set(NET_NOT_AUTHORIZED);
            return null;
        }
        return s;
    }

    // ---------------------------------------------------------------------------------------------
    // Time

    static long millis(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((int) t.dwYear, (int) t.dwMonth - 1, (int) t.dwDay, (int) t.dwHour, (int) t.dwMinute, (int) t.dwSecond);
        return c.getTimeInMillis();
    }

    static void fill(NET_TIME t, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
    }

    private static NET_TIME time(long millis) {
        NET_TIME t = new NET_TIME();
        fill(t, millis);
        return t;
    }

    /**
     * Here waittime, like every wait argument in this stub, is ignored, and the answer comes at
     * once from the simulated device; in the SDK it limits how long a call waits for the device's
     * reply.
     */
    public static boolean QueryDeviceTime(long lLoginID, NET_TIME pDeviceTime, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pDeviceTime == null) return fail(NET_ILLEGAL_PARAM);
        fill(pDeviceTime, s.device.now());
        return true;
    }

    public static boolean SetupDeviceTime(long lLoginID, NET_TIME pDeviceTime) {
        Session s = admin(lLoginID);
        if (s == null) return false;
        if (pDeviceTime == null || pDeviceTime.dwYear < 2000 || pDeviceTime.dwMonth < 1 || pDeviceTime.dwMonth > 12) return fail(NET_ILLEGAL_PARAM);
        s.device.setTime(millis(pDeviceTime));
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Search

    public static long StartSearchDevices(CB_fSearchDevicesCB cbSearchDevices) {
        long handle = Recorder.nextId();
        synchronized (searches) {
            searches.put(handle, true);
        }
        // Devices on this machine answer at once.
        for (Device d : Recorder.devices()) {
            // The callback runs on the calling thread for each simulated device before
            // StartSearchDevices returns, so it fires before the caller holds the handle; in the
            // SDK, replies come later on the SDK's own thread as devices answer on the network.
            if (cbSearchDevices != null) cbSearchDevices.invoke(searchReply(d));
        }
        return handle;
    }

    public static boolean StopSearchDevices(long lSearchHandle) {
        synchronized (searches) {
            if (searches.remove(lSearchHandle) == null) return fail(NET_INVALID_HANDLE);
        }
        return true;
    }

    private static DEVICE_NET_INFO_EX searchReply(Device d) {
        DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
        synchronized (d) {
            info.iIPVersion = 4;
            Bytes.put(d.host, info.szIP);
            Bytes.put(d.netmask, info.szSubmask);
            Bytes.put(d.gateway, info.szGateway);
            Bytes.put(d.mac, info.szMac);
            Bytes.put(d.type, info.szDeviceType);
            Bytes.put(d.type, info.szDetailType);
            Bytes.put("SIM", info.szVendor);
            Bytes.put(d.name, info.szDevName);
            Bytes.put(d.serial, info.szSerialNo);
            Bytes.put(d.firmware, info.szDevSoftVersion);
            Bytes.put(d.users.keySet().iterator().next(), info.szUserName);
            info.bDhcpEn = d.dhcp;
            info.byInitStatus = (byte) (d.initialized ? 2 : 1);
            info.nPort = d.port;
            info.nHttpPort = d.httpPort;
            info.wVideoInputCh = d.localChannels;
            info.wRemoteVideoInputCh = d.channels.size() - d.localChannels;
            info.wVideoOutputCh = d.isCamera() ? 0 : 1;
            info.wAlarmInputCh = d.alarmInputs;
            info.wAlarmOutputCh = d.alarmOutputs.length;
        }
        return info;
    }

    // ---------------------------------------------------------------------------------------------
    // Login

    private static Object[] authenticate(String ip, int port, String user, String password) {
        if (!initialized) {
            lastError.set(NET_NO_INIT);
            return new Object[]{null, LOGIN_CONNECTION_FAILURE};
        }
        Device d = Recorder.find(ip, port);
        if (d == null) {
            lastError.set(NET_LOGIN_ERROR_CONNECT);
            return new Object[]{null, LOGIN_CONNECTION_FAILURE};
        }
        Device.User u;
        synchronized (d) {
            u = d.users.get(user);
            if (u == null) {
                lastError.set(NET_LOGIN_ERROR_USER);
                return new Object[]{null, LOGIN_WRONG_USER};
            }
            if (u.password == null || !u.password.equals(password)) {
                lastError.set(NET_LOGIN_ERROR_PASSWORD);
                return new Object[]{null, LOGIN_WRONG_PASSWORD};
            }
        }
        return new Object[]{Recorder.open(d, u), 0};
    }

    public static long LoginEx(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword, int nSpecCap,
                               Object pCapParam, NET_DEVICEINFO lpDeviceInfo, Integer error) {
        Object[] r = authenticate(pchDVRIP, wDVRPort, pchUserName, pchPassword);
        Session s = (Session) r[0];
        if (s == null) return 0;
        if (lpDeviceInfo != null) {
            Device d = s.device;
            synchronized (d) {
                Bytes.put(d.serial, lpDeviceInfo.sSerialNumber);
                lpDeviceInfo.byChanNum = (byte) d.channels.size();
                lpDeviceInfo.byAlarmInPortNum = (byte) d.alarmInputs;
                lpDeviceInfo.byAlarmOutPortNum = (byte) d.alarmOutputs.length;
            }
        }
        return s.id;
    }

    public static long LoginWithHighLevelSecurity(NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY pstInParam,
                                                  NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY pstOutParam) {
        if (pstInParam == null || pstOutParam == null) return failHandle(NET_ILLEGAL_PARAM);
        Object[] r = authenticate(Bytes.string(pstInParam.szIP), pstInParam.nPort,
                Bytes.string(pstInParam.szUserName), Bytes.string(pstInParam.szPassword));
        Session s = (Session) r[0];
        pstOutParam.nError = (Integer) r[1];
        if (s == null) return 0;
        Device d = s.device;
        synchronized (d) {
            Bytes.put(d.serial, pstOutParam.stuDeviceInfo.sSerialNumber);
            pstOutParam.stuDeviceInfo.nChanNum = d.channels.size();
            pstOutParam.stuDeviceInfo.nAlarmInPortNum = d.alarmInputs;
            pstOutParam.stuDeviceInfo.nAlarmOutPortNum = d.alarmOutputs.length;
        }
        return s.id;
    }

    public static boolean Logout(long lLoginID) {
        if (!Recorder.close(lLoginID)) return fail(NET_INVALID_HANDLE);
        List<Stream> closing = new ArrayList<>();
        synchronized (streams) {
            streams.values().removeIf(st -> {
                if (st.session.id != lLoginID) return false;
                closing.add(st);
                return true;
            });
        }
        for (Stream st : closing) if (st.task != null) st.task.cancel(false);
        synchronized (gps) {
            ScheduledFuture<?> f = gps.remove(lLoginID);
            if (f != null) f.cancel(false);
        }
        return true;
    }

    public static boolean RebootDev(long lLoginID) {
        Session s = admin(lLoginID);
        if (s == null) return false;
        restart(s);
        return true;
    }

    private static void restart(Session s) {
        // The device drops every login while it restarts and takes them back about 3 s later.
        CB_fDisConnect dis = disconnectCallback;
        CB_fHaveReConnect re = reconnectCallback;
        Recorder.executor.schedule(() -> {
            if (dis != null) dis.invoke(s.id, s.device.host, s.device.port);
        }, 100, TimeUnit.MILLISECONDS);
        Recorder.executor.schedule(() -> {
            if (re != null && Recorder.session(s.id) != null) re.invoke(s.id, s.device.host, s.device.port);
        }, 3000, TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------------------------------------
    // Device state and information

    public static boolean QueryDevState(long lLoginID, int nType, Object pBuf, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        Device d = s.device;
        synchronized (d) {
            if (nType == 15 && pBuf instanceof SDKDEV_VERSION_INFO) {
                SDKDEV_VERSION_INFO v = (SDKDEV_VERSION_INFO) pBuf;
                d.upgradeState();
                Bytes.put(d.firmware, v.szSoftWareVersion);
                Bytes.put(d.name.replace("SIM-", ""), v.szDevType);
                v.dwSoftwareBuildDate = d.buildDate;
                return true;
            }
            if (nType == 4 && pBuf instanceof SDK_HARDDISK_STATE) {
                SDK_HARDDISK_STATE h = (SDK_HARDDISK_STATE) pBuf;
                int n = 0;
                for (Device.Disk disk : d.disks) {
                    if (disk.sdCard || n >= h.stDisks.length) continue;
                    h.stDisks[n].dwStatus = 1; // active, read/write
                    h.stDisks[n].bDiskNum = (byte) n;
                    n++;
                }
                h.dwDiskNum = n;
                return true;
            }
            if (nType == 82 && pBuf instanceof NET_DEV_CHN_COUNT_INFO) {
                NET_DEV_CHN_COUNT_INFO c = (NET_DEV_CHN_COUNT_INFO) pBuf;
                if (c.stuVideoIn == null) c.stuVideoIn = new NET_CHN_COUNT_INFO();
                if (c.stuVideoOut == null) c.stuVideoOut = new NET_CHN_COUNT_INFO();
                c.stuVideoIn.nCurLocal = d.localChannels;
                c.stuVideoIn.nCurRemote = d.channels.size() - d.localChannels;
                c.stuVideoOut.nCurLocal = d.isCamera() ? 0 : 1;
                c.stuVideoOut.nCurRemote = 0;
                return true;
            }
        }
        // Only state types 15, 4 and 82 with a matching buffer are answered; every other type
        // fails here with NET_UNSUPPORTED, though the SDK serves many more.
        return fail(pBuf == null ? NET_ILLEGAL_PARAM : NET_UNSUPPORTED);
    }

    public static boolean QueryDevInfo(long lLoginID, int nQueryType, Object pInBuf, Object pOutBuf, Object pReserved, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        Device d = s.device;
        synchronized (d) {
            if (nQueryType == 14 && pOutBuf instanceof NET_OUT_GET_CAMERA_STATEINFO) {
                NET_OUT_GET_CAMERA_STATEINFO out = (NET_OUT_GET_CAMERA_STATEINFO) pOutBuf;
                int n = Math.min(d.channels.size(), out.pCameraStateInfo.length);
                for (int i = 0; i < n; i++) {
                    out.pCameraStateInfo[i].nChannel = i;
                    out.pCameraStateInfo[i].emConnectionState = d.channels.get(i).state;
                }
                out.nValidNum = n;
                return true;
            }
            if (nQueryType == 25 && pInBuf instanceof NET_IN_WLAN_ACCESSPOINT && pOutBuf instanceof NET_OUT_WLAN_ACCESSPOINT) {
                if (!d.hasWifi) return fail(NET_UNSUPPORTED);
                if (!Bytes.string(((NET_IN_WLAN_ACCESSPOINT) pInBuf).szName).equals("wlan0")) return fail(NET_ILLEGAL_PARAM);
                NET_OUT_WLAN_ACCESSPOINT out = (NET_OUT_WLAN_ACCESSPOINT) pOutBuf;
                int n = Math.min(d.accessPoints.size(), out.stuInfo.length);
                for (int i = 0; i < n; i++) {
                    Device.AccessPoint ap = d.accessPoints.get(i);
                    Bytes.put(ap.ssid, out.stuInfo[i].szSSID);
                    out.stuInfo[i].nStrength = ap.strength;
                    out.stuInfo[i].nAuthMode = ap.authMode;
                    out.stuInfo[i].nEncrAlgr = ap.encryption;
                }
                out.nCount = n;
                return true;
            }
        }
        return fail(pOutBuf == null ? NET_ILLEGAL_PARAM : NET_UNSUPPORTED);
    }

    public static boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpOutBuffer, Integer lpBytesReturned, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (lpOutBuffer == null || lpOutBuffer.length == 0 || lpOutBuffer[0] == null) return fail(NET_ILLEGAL_PARAM);
        Device d = s.device;
        Object out = lpOutBuffer[0];
        synchronized (d) {
            if (dwCommand == 8 && out instanceof NET_TIME) {
                for (Object o : lpOutBuffer) if (o instanceof NET_TIME) fill((NET_TIME) o, d.now());
                return true;
            }
            if (dwCommand == 91 && out instanceof SDKDEV_NET_CFG_EX) {
                SDKDEV_NET_CFG_EX c = (SDKDEV_NET_CFG_EX) out;
                c.wTcpPort = d.port;
                c.wHttpPort = d.httpPort;
                c.wHttpsPort = d.httpsPort;
                c.wTcpMaxConnectNum = d.maxConnections;
                return true;
            }
            if (dwCommand == 94 && out instanceof SDKDEV_IPV6_CFG) {
                SDKDEV_IPV6_CFG c = (SDKDEV_IPV6_CFG) out;
                String suffix = d.mac.toLowerCase(Locale.ROOT).replace(":", "");
                Bytes.put(d.ipv6.isEmpty() ? "fe80::" + suffix.substring(0, 4) + ":" + suffix.substring(4, 8) + ":" + suffix.substring(8) : d.ipv6, c.szHostIP);
                Bytes.put(d.ipv6Gateway, c.szGateWay);
                Bytes.put("2001:4860:4860::8888", c.szPrimaryDns);
                Bytes.put("2001:4860:4860::8844", c.szSecondDns);
                c.dwPreFix = d.ipv6Prefix;
                return true;
            }
            if (dwCommand == 12 && out instanceof SDKDEV_MULTI_DDNS_CFG) {
                SDKDEV_MULTI_DDNS_CFG c = (SDKDEV_MULTI_DDNS_CFG) out;
                for (int i = 0; i < c.struDdnsServer.length; i++) {
                    String[] e = i < d.ddns.size() ? d.ddns.get(i) : new String[]{"", "", "0"};
                    Bytes.put(e[0], c.struDdnsServer[i].szServerType);
                    Bytes.put(e[1], c.struDdnsServer[i].szDomainName);
                    c.struDdnsServer[i].bEnable = e[2].equals("1");
                }
                return true;
            }
        }
        return fail(NET_UNSUPPORTED);
    }

    public static boolean SetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpInBuffer, int waittime) {
        Session s = admin(lLoginID);
        if (s == null) return false;
        if (lpInBuffer == null || lpInBuffer.length == 0 || lpInBuffer[0] == null) return fail(NET_ILLEGAL_PARAM);
        Device d = s.device;
        Object in = lpInBuffer[0];
        synchronized (d) {
            if (dwCommand == 29 && in instanceof SDKDEV_NTP_CFG) {
                SDKDEV_NTP_CFG c = (SDKDEV_NTP_CFG) in;
                String server = Bytes.string(c.szDomainName);
                if (c.bEnable && server.isEmpty()) return fail(NET_ILLEGAL_PARAM);
                if (!server.isEmpty()) d.ntpServer = server;
                d.ntpPort = c.nHostPort;
                d.ntpPeriod = c.nUpdateInterval;
                d.timeZone = c.nTimeZone;
                d.setNtp(c.bEnable);
                return true;
            }
            if (dwCommand == 21 && in instanceof SDKDEV_WLAN_INFO) {
                if (!d.hasWifi) return fail(NET_UNSUPPORTED);
                SDKDEV_WLAN_INFO c = (SDKDEV_WLAN_INFO) in;
                String ssid = Bytes.string(c.szSSID);
                if (c.nEnable != 0 && ssid.isEmpty()) return fail(NET_ILLEGAL_PARAM);
                d.wifiSsid = c.nEnable != 0 ? ssid : "";
                d.wifiKey = Bytes.string(c.szWPAKeys);
                d.wifiEncryption = c.nEncryption;
                d.wifiIp = "";
                for (int i = 0; i < d.accessPoints.size(); i++) {
                    if (d.accessPoints.get(i).ssid.equals(d.wifiSsid)) d.wifiIp = "192.168." + (50 + i) + "." + (100 + d.port % 100);
                }
                return true;
            }
        }
        return fail(NET_UNSUPPORTED);
    }

    // ---------------------------------------------------------------------------------------------
    // JSON configurations

    private static Class<?> configClass(String cmd) {
        // These nine names are the only configurations this stub knows. Any other name fails with
        // NET_UNSUPPORTED in PacketData, ParseData and SetNewDevConfig, and readConfig rejects it
        // too, though the SDK handles many more.
        switch (cmd) {
            case "Encode": return CFG_ENCODE_INFO.class;
            case "VideoColor": return AV_CFG_ChannelVideoColor.class;
            case "ChannelTitle": return AV_CFG_ChannelName.class;
            case "NTP": return CFG_NTP_INFO.class;
            case "Network": return CFG_NETWORK_INFO.class;
            case "WLan": return CFG_NETAPP_WLAN.class;
            case "RTSP": return CFG_RTSP_INFO_OUT.class;
            case "ExAlarmOut": return CFG_EXALARMOUTPUT_INFO.class;
            case "alarm.getExAlarmBoxCaps": return CFG_CAP_EXALARMBOX_INFO.class;
            default: return null;
        }
    }

    public static boolean PacketData(String szCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize) {
        Class<?> c = szCommand == null ? null : configClass(szCommand);
        if (c == null) return fail(NET_UNSUPPORTED);
        if (!c.isInstance(lpInBuffer) || szOutBuffer == null) return fail(NET_ILLEGAL_PARAM);
        return put(StructJson.toJson(lpInBuffer), szOutBuffer, dwOutBufferSize);
    }

    public static boolean ParseData(String szCommand, char[] szInBuffer, Object lpOutBuffer, Object reserved) {
        Class<?> c = szCommand == null ? null : configClass(szCommand);
        if (c == null) return fail(NET_UNSUPPORTED);
        if (!c.isInstance(lpOutBuffer) || szInBuffer == null) return fail(NET_ILLEGAL_PARAM);
        if (!StructJson.fromJson(Bytes.string(szInBuffer), lpOutBuffer)) return fail(NET_RETURN_DATA_ERROR);
        return true;
    }

    private static boolean put(String json, char[] buffer, int size) {
        int limit = Math.min(buffer.length, size);
        if (json.length() >= limit) return fail(NET_INSUFFICIENT_BUFFER);
        Bytes.put(json, buffer);
        return true;
    }

    public static boolean GetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer, int dwOutBufferSize,
                                          Integer error, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (szOutBuffer == null || szCommand == null) return fail(NET_ILLEGAL_PARAM);
        Object config = readConfig(s.device, szCommand, nChannelID);
        if (config == null) return false;
        return put(StructJson.toJson(config), szOutBuffer, dwOutBufferSize);
    }

    public static boolean SetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szInBuffer, int dwInBufferSize,
                                          Integer error, Integer restart, int waittime) {
        Session s = admin(lLoginID);
        if (s == null) return false;
        Class<?> c = szCommand == null ? null : configClass(szCommand);
        if (c == null || c == CFG_CAP_EXALARMBOX_INFO.class) return fail(NET_UNSUPPORTED);
        if (szInBuffer == null) return fail(NET_ILLEGAL_PARAM);
        Object current = readConfig(s.device, szCommand, nChannelID);
        if (current == null) return false;
        if (!StructJson.fromJson(Bytes.string(szInBuffer), current)) return fail(NET_ILLEGAL_PARAM);
        return writeConfig(s.device, szCommand, nChannelID, current);
    }

    public static boolean QueryNewSystemInfo(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer, Integer dwOutBufferSize,
                                             int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (!"alarm.getExAlarmBoxCaps".equals(szCommand)) return fail(NET_UNSUPPORTED);
        if (szOutBuffer == null) return fail(NET_ILLEGAL_PARAM);
        CFG_CAP_EXALARMBOX_INFO caps = new CFG_CAP_EXALARMBOX_INFO();
        synchronized (s.device) {
            for (Device.Multibox box : s.device.multiboxes) {
                if (box.index != nChannelID) continue;
                caps.nAlarmInCount = box.inputs;
                caps.nAlarmOutCount = box.outputs.length;
            }
        }
        return put(StructJson.toJson(caps), szOutBuffer, szOutBuffer.length);
    }

    /** A fresh struct holding the device's current value of a configuration, or null (error set). */
    private static Object readConfig(Device d, String cmd, int channel) {
        synchronized (d) {
            Device.Channel ch = d.channel(channel);
            switch (cmd) {
                case "Encode":
                    if (ch == null) break;
                    return StructJson.clone(ch.encode);
                case "VideoColor":
                    if (ch == null) break;
                    return StructJson.clone(ch.color);
                case "ChannelTitle": {
                    if (ch == null) break;
                    AV_CFG_ChannelName n = new AV_CFG_ChannelName();
                    Bytes.put(ch.name, n.szName);
                    return n;
                }
                case "NTP": {
                    CFG_NTP_INFO n = new CFG_NTP_INFO();
                    n.bEnable = d.ntpEnable;
                    Bytes.put(d.ntpServer, n.szAddress);
                    n.nPort = d.ntpPort;
                    n.nUpdatePeriod = d.ntpPeriod;
                    n.emTimeZoneType = d.timeZone;
                    return n;
                }
                case "Network": {
                    CFG_NETWORK_INFO n = new CFG_NETWORK_INFO();
                    n.stuInterfaces = new CFG_NETWORK_INTERFACE[d.hasWifi ? 2 : 1];
                    n.stuInterfaces[0] = iface("eth0", d.host, d.netmask, d.gateway, d.dhcp, d.dns1, d.dns2, d.mac);
                    if (d.hasWifi) {
                        n.stuInterfaces[1] = iface("wlan0", d.wifiIp, d.wifiIp.isEmpty() ? "" : "255.255.255.0",
                                d.wifiIp.isEmpty() ? "" : d.wifiIp.substring(0, d.wifiIp.lastIndexOf('.')) + ".1", true, d.dns1, d.dns2,
                                wifiMac(d.mac));
                    }
                    return n;
                }
                case "WLan": {
                    if (!d.hasWifi) {
                        lastError.set(NET_UNSUPPORTED);
                        return null;
                    }
                    CFG_NETAPP_WLAN w = new CFG_NETAPP_WLAN();
                    w.stuWlanInfo = new CFG_WLAN_INFO[]{new CFG_WLAN_INFO()};
                    Bytes.put(d.wifiSsid, w.stuWlanInfo[0].szSSID);
                    Bytes.put(d.wifiIp, w.stuWlanInfo[0].stuNetwork.szIPAddress);
                    if (!d.wifiIp.isEmpty()) {
                        Bytes.put("255.255.255.0", w.stuWlanInfo[0].stuNetwork.szSubnetMask);
                        Bytes.put(d.wifiIp.substring(0, d.wifiIp.lastIndexOf('.')) + ".1", w.stuWlanInfo[0].stuNetwork.szDefaultGateway);
                    }
                    return w;
                }
                case "RTSP": {
                    CFG_RTSP_INFO_OUT r = new CFG_RTSP_INFO_OUT();
                    r.nPort = d.rtspPort;
                    return r;
                }
                case "ExAlarmOut": {
                    int box = channel / 6, out = channel % 6;
                    for (Device.Multibox m : d.multiboxes) {
                        if (m.index == box && channel >= 0 && out < m.outputs.length) {
                            CFG_EXALARMOUTPUT_INFO o = new CFG_EXALARMOUTPUT_INFO();
                            o.nOutputMode = m.outputs[out] ? 1 : 0;
                            return o;
                        }
                    }
                    break;
                }
                default:
                    lastError.set(NET_UNSUPPORTED);
                    return null;
            }
        }
        lastError.set(NET_ILLEGAL_PARAM);
        return null;
    }

    private static boolean writeConfig(Device d, String cmd, int channel, Object value) {
        synchronized (d) {
            Device.Channel ch = d.channel(channel);
            switch (cmd) {
                case "Encode": {
                    CFG_ENCODE_INFO e = (CFG_ENCODE_INFO) value;
                    for (CFG_VIDEOENC_OPT[] streams : new CFG_VIDEOENC_OPT[][]{e.stuMainStream, e.stuExtraStream}) {
                        for (CFG_VIDEOENC_OPT o : streams) {
                            if (o.stuVideoFormat.nWidth <= 0 || o.stuVideoFormat.nHeight <= 0 || o.stuVideoFormat.nFrameRate <= 0
                                    || o.stuVideoFormat.nBitRate <= 0) return fail(NET_ILLEGAL_PARAM);
                        }
                    }
                    ch.encode = e;
                    return true;
                }
                case "VideoColor": {
                    AV_CFG_ChannelVideoColor c = (AV_CFG_ChannelVideoColor) value;
                    for (int i = 0; i < c.nColorNum && i < c.stuColor.length; i++) {
                        AV_CFG_VideoColorInfo v = c.stuColor[i];
                        if (out(v.nBrightness) || out(v.nContrast) || out(v.nSaturation) || out(v.nHue)) return fail(NET_ILLEGAL_PARAM);
                    }
                    ch.color = c;
                    return true;
                }
                case "ChannelTitle": {
                    String name = Bytes.string(((AV_CFG_ChannelName) value).szName);
                    if (name.trim().isEmpty()) return fail(NET_ILLEGAL_PARAM);
                    ch.name = name;
                    return true;
                }
                case "NTP": {
                    CFG_NTP_INFO n = (CFG_NTP_INFO) value;
                    String server = Bytes.string(n.szAddress);
                    if (n.bEnable && server.isEmpty()) return fail(NET_ILLEGAL_PARAM);
                    d.ntpServer = server;
                    d.ntpPort = n.nPort;
                    d.ntpPeriod = n.nUpdatePeriod;
                    d.timeZone = n.emTimeZoneType;
                    d.setNtp(n.bEnable);
                    return true;
                }
                case "Network": {
                    CFG_NETWORK_INTERFACE eth = ((CFG_NETWORK_INFO) value).stuInterfaces[0];
                    // The address stays: the device keeps answering where it is.
                    d.netmask = Bytes.string(eth.szSubnetMask);
                    d.gateway = Bytes.string(eth.szDefGateway);
                    d.dhcp = eth.bDhcpEnable;
                    d.dns1 = Bytes.string(eth.szDnsServers[0]);
                    d.dns2 = Bytes.string(eth.szDnsServers[eth.szDnsServers.length - 1]);
                    return true;
                }
                case "RTSP": {
                    int port = ((CFG_RTSP_INFO_OUT) value).nPort;
                    if (port <= 0 || port > 65535) return fail(NET_ILLEGAL_PARAM);
                    d.rtspPort = port;
                    return true;
                }
                case "ExAlarmOut": {
                    int box = channel / 6, out = channel % 6;
                    for (Device.Multibox m : d.multiboxes) {
                        if (m.index == box) m.outputs[out] = ((CFG_EXALARMOUTPUT_INFO) value).nOutputMode == 1;
                    }
                    return true;
                }
                case "WLan": {
                    d.wifiSsid = Bytes.string(((CFG_NETAPP_WLAN) value).stuWlanInfo[0].szSSID);
                    return true;
                }
                default:
                    return fail(NET_UNSUPPORTED);
            }
        }
    }

    private static boolean out(int v) {
        return v < 0 || v > 100;
    }

    private static CFG_NETWORK_INTERFACE iface(String name, String ip, String mask, String gw, boolean dhcp, String dns1, String dns2, String mac) {
        CFG_NETWORK_INTERFACE i = new CFG_NETWORK_INTERFACE();
        Bytes.put(name, i.szName);
        Bytes.put(ip, i.szIP);
        Bytes.put(mask, i.szSubnetMask);
        Bytes.put(gw, i.szDefGateway);
        i.bDhcpEnable = dhcp;
        Bytes.put(dns1, i.szDnsServers[0]);
        Bytes.put(dns2, i.szDnsServers[1]);
        Bytes.put(mac, i.szMacAddress);
        return i;
    }

    private static String wifiMac(String mac) {
        int last = Integer.parseInt(mac.substring(mac.length() - 2), 16);
        return mac.substring(0, mac.length() - 2) + String.format(Locale.ROOT, "%02X", (last + 1) & 0xFF);
    }

    // ---------------------------------------------------------------------------------------------
    // Channels

    public static boolean QueryChannelName(long lLoginID, byte[] pChannelName, int maxlen, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pChannelName == null || maxlen < 0) return fail(NET_ILLEGAL_PARAM);
        java.util.Arrays.fill(pChannelName, (byte) 0);
        synchronized (s.device) {
            for (Device.Channel ch : s.device.channels) {
                if ((ch.index + 1) * 32 > pChannelName.length) break;
                byte[] slot = new byte[32];
                Bytes.put(ch.name, slot);
                System.arraycopy(slot, 0, pChannelName, ch.index * 32, 32);
            }
        }
        return true;
    }

    public static boolean SetupChannelName(long lLoginID, byte[] pbuf) {
        Session s = admin(lLoginID);
        if (s == null) return false;
        if (pbuf == null) return fail(NET_ILLEGAL_PARAM);
        synchronized (s.device) {
            for (Device.Channel ch : s.device.channels) {
                if ((ch.index + 1) * 32 > pbuf.length) break;
                byte[] slot = new byte[32];
                System.arraycopy(pbuf, ch.index * 32, slot, 0, 32);
                String name = Bytes.string(slot);
                if (!name.trim().isEmpty()) ch.name = name;
            }
        }
        return true;
    }

    public static boolean SetDeviceMode(long lLoginID, int emType, Object pValue) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (emType == 6 && pValue instanceof Integer) {
            synchronized (streamTypes) {
                streamTypes.put(lLoginID, (Integer) pValue);
            }
            return true;
        }
        if (emType == 2 && pValue instanceof NET_TALK_FORMAT) {
            NET_TALK_FORMAT f = (NET_TALK_FORMAT) pValue;
            return f.dwSampleRate > 0 && f.nAudioBit > 0 || fail(NET_ILLEGAL_PARAM);
        }
        if (emType == 11 && pValue instanceof NET_TALK_TRANSFER_PARAM) return true;
        return fail(pValue == null ? NET_ILLEGAL_PARAM : NET_UNSUPPORTED);
    }

    private static boolean mainStream(long loginId) {
        synchronized (streamTypes) {
            Integer t = streamTypes.get(loginId);
            return t == null || t == 0 || t == 1;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Live and playback

    public static long RealPlayEx(long lLoginID, int nChannelID, int rType) {
        Session s = session(lLoginID);
        if (s == null) return 0;
        Device.Channel ch = s.device.channel(nChannelID);
        if (ch == null) return failHandle(NET_ILLEGAL_PARAM);
        if (!ch.hasCamera()) return failHandle(NET_OPEN_CHANNEL_ERROR);
        Stream st = new Stream(Recorder.nextId(), s, nChannelID, rType != 3);
        synchronized (streams) {
            streams.put(st.handle, st);
        }
        // Instead of the device's continuous stream, one captured frame is sent every 500 ms,
        // starting 100 ms after the call, and no frame is made while no callback is set.
        st.task = Recorder.executor.scheduleAtFixedRate(() -> {
            CB_fRealDataCallBackEx cb = st.live;
            if (cb == null) return;
            byte[] frame = Frames.capture(s.device, st.channel, s.device.now(), st.main);
            cb.invoke(st.handle, 0, frame, frame.length, st.liveParam);
        }, 100, 500, TimeUnit.MILLISECONDS);
        return st.handle;
    }

    public static boolean SetRealDataCallBackEx(long lRealHandle, CB_fRealDataCallBackEx cbRealData, int dwUser) {
        Stream st;
        synchronized (streams) {
            st = streams.get(lRealHandle);
        }
        if (st == null) return fail(NET_INVALID_HANDLE);
        st.liveParam = dwUser;
        st.live = cbRealData;
        return true;
    }

    public static boolean StopRealPlayEx(long lRealHandle) {
        return stop(lRealHandle);
    }

    public static boolean StopPlayBack(long lPlayHandle) {
        return stop(lPlayHandle);
    }

    private static boolean stop(long handle) {
        Stream st;
        synchronized (streams) {
            st = streams.remove(handle);
        }
        if (st == null) return fail(NET_INVALID_HANDLE);
        if (st.task != null) st.task.cancel(false);
        return true;
    }

    public static long PlayBackByTimeEx(long lLoginID, int nChannelID, NET_TIME lpStartTime, NET_TIME lpStopTime,
                                        CB_fDownLoadPosCallBack cbDownLoadPos, CB_fDataCallBack fDownLoadDataCallBack) {
        Session s = session(lLoginID);
        if (s == null) return 0;
        if (lpStartTime == null || lpStopTime == null) return failHandle(NET_ILLEGAL_PARAM);
        if (s.device.channel(nChannelID) == null) return failHandle(NET_ILLEGAL_PARAM);
        long from = millis(lpStartTime), to = millis(lpStopTime);
        List<Recordings.Item> files = general(s.device, nChannelID, from, to);
        if (files.isEmpty()) return failHandle(NET_NO_RECORD_FOUND);
        Stream st = new Stream(Recorder.nextId(), s, nChannelID, mainStream(lLoginID));
        st.data = fDownLoadDataCallBack;
        st.pos = cbDownLoadPos;
        st.begin = Math.max(from, files.get(0).start);
        st.cursor = st.begin;
        st.end = Math.min(to, files.get(files.size() - 1).end);
        synchronized (streams) {
            streams.put(st.handle, st);
        }
        st.task = Recorder.executor.scheduleAtFixedRate(() -> playbackTick(st), 100, 250, TimeUnit.MILLISECONDS);
        return st.handle;
    }

    private static void playbackTick(Stream st) {
        Device d = st.session.device;
        List<Recordings.Item> files = general(d, st.channel, st.cursor, st.end);
        Recordings.Item file = files.isEmpty() ? null : files.get(0);
        long total = Math.max(1, (st.end - st.begin) / 1000);
        if (file == null || st.cursor >= st.end) {
            if (st.pos != null) st.pos.invoke(st.handle, (int) total, -1);
            stop(st.handle);
            return;
        }
        if (st.cursor < file.start) st.cursor = file.start;
        // Playback sends one frame captured at the cursor per 250 ms tick, not the recorded stream
        // as the SDK does.
        byte[] frame = Frames.capture(d, st.channel, st.cursor, st.main);
        CB_fDataCallBack cb = st.data;
        if (cb != null) cb.invoke(st.handle, 0, frame, frame.length);
        if (st.pos != null) st.pos.invoke(st.handle, (int) total, (int) ((st.cursor - st.begin) / 1000));
        int speed = st.speed;
        // The cursor moves 250 ms shifted by speed: speed 2 adds 1 000 ms per tick, four times
        // real time, and speed −2 adds 62 ms; speed() keeps the steps within ±4.
        st.cursor += speed >= 0 ? 250L << speed : 250L >> -speed;
    }

    private static List<Recordings.Item> general(Device d, int channel, long from, long to) {
        List<Recordings.Item> out = new ArrayList<>();
        synchronized (d) {
            for (Recordings.Item i : Recordings.files(d, channel, from, to)) if (i.type == Recordings.GENERAL) out.add(i);
        }
        return out;
    }

    private static boolean speed(long handle, int change) {
        Stream st;
        synchronized (streams) {
            st = streams.get(handle);
        }
        if (st == null || st.data == null) return fail(NET_INVALID_HANDLE);
        int next = change == 0 ? 0 : st.speed + change;
        if (next > 4 || next < -4) return fail(NET_ILLEGAL_PARAM);
        st.speed = next;
        return true;
    }

    public static boolean FastPlayBack(long lPlayHandle) {
        return speed(lPlayHandle, 1);
    }

    public static boolean SlowPlayBack(long lPlayHandle) {
        return speed(lPlayHandle, -1);
    }

    public static boolean NormalPlayBack(long lPlayHandle) {
        return speed(lPlayHandle, 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Snapshots

    public static boolean SnapPictureEx(long lLoginID, SNAP_PARAMS par) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (par == null) return fail(NET_ILLEGAL_PARAM);
        Device.Channel ch = s.device.channel(par.Channel);
        if (ch == null) return fail(NET_ILLEGAL_PARAM);
        if (!ch.hasCamera()) return fail(NET_OPEN_CHANNEL_ERROR);
        int serial = par.CmdSerial;
        int channel = par.Channel;
        // The JPEG is drawn by Picture.render from the channel's name, the device clock and the
        // colour settings, 50 ms later on Recorder.executor, instead of being a camera image.
        Recorder.executor.schedule(() -> {
            if (Recorder.session(lLoginID) == null) return;
            byte[] jpeg;
            synchronized (s.device) {
                int[] size = Picture.size(ch.encode.stuMainStream[0].stuVideoFormat);
                jpeg = Picture.jpeg(Picture.render(channel, ch.name, s.device.now(), size[0], size[1], ch.color));
            }
            CB_fSnapRev cb = snapCallback;
            if (cb != null) cb.invoke(lLoginID, jpeg, jpeg.length, 0, serial);
        }, 50, TimeUnit.MILLISECONDS);
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Recordings

    public static boolean QueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd,
                                          String pchCardid, NET_RECORDFILE_INFO[] stFileInfo, int maxlen, int waittime, boolean bTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (tmStart == null || tmEnd == null || stFileInfo == null) return fail(NET_ILLEGAL_PARAM);
        if (s.device.channel(nChannelId) == null) return fail(NET_ILLEGAL_PARAM);
        List<Recordings.Item> files;
        synchronized (s.device) {
            files = Recordings.files(s.device, nChannelId, millis(tmStart), millis(tmEnd));
        }
        int n = 0;
        for (Recordings.Item i : files) {
            if (n >= Math.min(maxlen, stFileInfo.length)) break;
            if (nRecordFileType != 0 && i.type != nRecordFileType) continue;
            if (stFileInfo[n] == null) stFileInfo[n] = new NET_RECORDFILE_INFO();
            fill(stFileInfo[n].starttime, i.start);
            fill(stFileInfo[n].endtime, i.end);
            stFileInfo[n].nRecordFileType = i.type;
            n++;
        }
        for (int i = n; i < stFileInfo.length; i++) if (stFileInfo[i] != null) StructJson.copy(new NET_RECORDFILE_INFO(), stFileInfo[i]);
        return true;
    }

    public static boolean QueryRecordStatus(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmMonth, Object pchCardid,
                                            NET_RECORD_STATUS pRecordStatus, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (tmMonth == null || pRecordStatus == null || tmMonth.dwMonth < 1 || tmMonth.dwMonth > 12) return fail(NET_ILLEGAL_PARAM);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((int) tmMonth.dwYear, (int) tmMonth.dwMonth - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        java.util.Arrays.fill(pRecordStatus.flag, (byte) 0);
        synchronized (s.device) {
            for (int day = 0; day < days && day < pRecordStatus.flag.length; day++) {
                long from = c.getTimeInMillis();
                c.add(Calendar.DAY_OF_MONTH, 1);
                if (Recordings.any(s.device, nChannelId, from, c.getTimeInMillis())) pRecordStatus.flag[day] = 1;
            }
        }
        return true;
    }

    public static boolean QueryRecordTime(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd,
                                          Object pchCardid, BOOL_RET bResult, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (tmStart == null || tmEnd == null || bResult == null) return fail(NET_ILLEGAL_PARAM);
        synchronized (s.device) {
            bResult.value = Recordings.any(s.device, nChannelId, millis(tmStart), millis(tmEnd));
        }
        return true;
    }

    public static long DownloadByDataType(long lLoginID, NET_IN_DOWNLOAD_BY_DATA_TYPE pstInParam, NET_OUT_DOWNLOAD_BY_DATA_TYPE pstOutParam,
                                          int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return 0;
        if (pstInParam == null || pstInParam.szSavedFileName == null || pstInParam.stStartTime == null || pstInParam.stStopTime == null) {
            return failHandle(NET_ILLEGAL_PARAM);
        }
        int channel = pstInParam.nChannelID;
        long from = millis(pstInParam.stStartTime), to = millis(pstInParam.stStopTime);
        List<Recordings.Item> files = general(s.device, channel, from, to);
        if (files.isEmpty()) return failHandle(NET_NO_RECORD_FOUND);
        long handle = Recorder.nextId();
        File target = new File(pstInParam.szSavedFileName);
        boolean mp4 = pstInParam.emDataType == 3;
        CB_fTimeDownLoadPosCallBack cb = pstInParam.cbDownLoadPos;
        boolean main = mainStream(lLoginID);
        Recorder.executor.execute(() -> {
            NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
            fill(info.starttime, Math.max(from, files.get(0).start));
            fill(info.endtime, Math.min(to, files.get(files.size() - 1).end));
            List<Frames.Frame> frames = new ArrayList<>();
            // One picture per 10 s of recording, at most 360.
            long step = Math.max(10_000L, (to - from) / 360);
            int total = 0;
            // The file holds sampled frames instead of the recorded stream the SDK saves: a
            // one-hour range gives a 10 s step and up to 360 frames, and a 24-hour range gives a
            // 240 s step. Raw frames are appended in order, or, for emDataType 3, parsed and
            // handed to Mp4Writer.
            try (OutputStream out = mp4 ? null : new FileOutputStream(target)) {
                for (Recordings.Item f : files) {
                    for (long t = Math.max(from, f.start); t < Math.min(to, f.end); t += step) {
                        byte[] raw = Frames.capture(s.device, channel, t, main);
                        if (out != null) out.write(raw);
                        else frames.addAll(new Frames.Parser().feed(raw, 0, raw.length));
                        total += raw.length;
                        if (cb != null) cb.invoke(handle, 0, total / 1024, 0, info);
                    }
                }
                if (mp4) {
                    int[] size = Picture.size(s.device.channel(channel).encode.stuMainStream[0].stuVideoFormat);
                    Mp4Writer.write(frames, size[0], size[1], target);
                }
            } catch (IOException e) {
                target.delete();
            }
            if (cb != null) cb.invoke(handle, total / 1024, -1, 0, info);
        });
        return handle;
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    public static boolean QueryUserInfoNew(long lLoginID, USER_MANAGE_INFO_NEW info, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (info == null) return fail(NET_ILLEGAL_PARAM);
        int i = 0;
        synchronized (s.device) {
            for (Device.User u : s.device.users.values()) {
                if (i >= info.userList.length) break;
                USER_INFO_NEW e = info.userList[i] != null ? info.userList[i] : (info.userList[i] = new USER_INFO_NEW());
                StructJson.copy(new USER_INFO_NEW(), e);
                e.dwID = u.id;
                e.dwGroupID = u.admin ? 1 : 2;
                Bytes.put(u.name, e.name);
                Bytes.put(u.admin ? "administrator" : "viewer", e.memo);
                e.dwRightNum = u.admin ? 8 : 2;
                for (int r = 0; r < e.dwRightNum; r++) e.rights[r] = r + 1;
                i++;
            }
        }
        for (; i < info.userList.length; i++) if (info.userList[i] != null) StructJson.copy(new USER_INFO_NEW(), info.userList[i]);
        return true;
    }

    public static boolean QueryUserInfoEx(long lLoginID, USER_MANAGE_INFO_EX info, int waittime) {
        USER_MANAGE_INFO_NEW n = new USER_MANAGE_INFO_NEW();
        if (info == null) return session(lLoginID) != null && fail(NET_ILLEGAL_PARAM);
        if (!QueryUserInfoNew(lLoginID, n, waittime)) return false;
        for (int i = 0; i < info.userList.length; i++) {
            if (info.userList[i] == null) info.userList[i] = new USER_INFO_EX();
            if (i < n.userList.length) StructJson.fromJson(StructJson.toJson(n.userList[i]), info.userList[i]);
        }
        return true;
    }

    public static boolean OperateUserInfoNew(long lLoginID, int nOperateType, Object opParam, Object subParam, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (nOperateType != 6) return fail(NET_UNSUPPORTED);
        String name, newPassword, oldPassword;
        if (opParam instanceof USER_INFO_NEW && subParam instanceof USER_INFO_NEW) {
            name = Bytes.string(((USER_INFO_NEW) opParam).name);
            newPassword = Bytes.string(((USER_INFO_NEW) opParam).passWord);
            oldPassword = Bytes.string(((USER_INFO_NEW) subParam).passWord);
        } else if (opParam instanceof USER_INFO_EX && subParam instanceof USER_INFO_EX) {
            name = Bytes.string(((USER_INFO_EX) opParam).name);
            newPassword = Bytes.string(((USER_INFO_EX) opParam).passWord);
            oldPassword = Bytes.string(((USER_INFO_EX) subParam).passWord);
        } else {
            return fail(NET_ILLEGAL_PARAM);
        }
        synchronized (s.device) {
            Device.User u = s.device.users.get(name);
            if (u == null) return fail(NET_USER_NOEXIST);
            if (!s.user.admin && s.user != u) return fail(NET_NOT_AUTHORIZED);
            if (u.password == null || !u.password.equals(oldPassword)) return fail(NET_USER_FLASEPWD);
            if (newPassword.isEmpty()) return fail(NET_ILLEGAL_PARAM);
            u.password = newPassword;
        }
        return true;
    }

    public static boolean OperateUserInfoEx(long lLoginID, int nOperateType, Object opParam, Object subParam, int waittime) {
        return OperateUserInfoNew(lLoginID, nOperateType, opParam, subParam, waittime);
    }

    // ---------------------------------------------------------------------------------------------
    // Storage

    public static boolean GetDeviceAllInfo(long lLoginID, NET_IN_GET_DEVICE_AII_INFO pstInParam, NET_OUT_GET_DEVICE_AII_INFO pstOutParam, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pstOutParam == null) return fail(NET_ILLEGAL_PARAM);
        int n = 0;
        synchronized (s.device) {
            for (Device.Disk disk : s.device.disks) {
                if (!disk.sdCard || n >= pstOutParam.stuStorageInfo.length) continue;
                NET_DEVICE_STORAGE_INFO info = pstOutParam.stuStorageInfo[n++];
                Bytes.put(disk.name, info.szName);
                info.emState = 1;
                info.nPartition = 1;
                info.stuPartitionInfo[0].emType = 1;
                info.stuPartitionInfo[0].dTotalBytes = disk.totalBytes;
                info.stuPartitionInfo[0].dUsedBytes = s.device.usedBytes(disk);
            }
        }
        pstOutParam.nInfoCount = n;
        return true;
    }

    public static boolean GetStorageDeviceNames(long lLoginID, SDK_STORAGE_DEVICE_NAME[] pstuNames, Integer nMaxCount, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pstuNames == null) return fail(NET_ILLEGAL_PARAM);
        int n = 0;
        synchronized (s.device) {
            for (Device.Disk disk : s.device.disks) {
                if (disk.sdCard || n >= pstuNames.length) continue;
                if (pstuNames[n] == null) pstuNames[n] = new SDK_STORAGE_DEVICE_NAME();
                Bytes.put(disk.name, pstuNames[n++].szName);
            }
        }
        for (int i = n; i < pstuNames.length; i++) if (pstuNames[i] != null) Bytes.put("", pstuNames[i].szName);
        return true;
    }

    public static boolean GetStorageDeviceInfo(long lLoginID, String pszDevName, SDK_STORAGE_DEVICE pDevice, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pDevice == null || pszDevName == null) return fail(NET_ILLEGAL_PARAM);
        synchronized (s.device) {
            int i = 0;
            for (Device.Disk disk : s.device.disks) {
                if (disk.name.equals(pszDevName.trim())) {
                    Bytes.put(disk.name, pDevice.szName);
                    Bytes.put(disk.model, pDevice.szModule);
                    pDevice.nTotalSpace = disk.totalBytes;
                    pDevice.nFreeSpace = disk.totalBytes - s.device.usedBytes(disk);
                    pDevice.nPhysicNo = i;
                    for (int p = 0; p < pDevice.stuPartitions.length; p++) Bytes.put(p == 0 ? disk.fileSystem : "", pDevice.stuPartitions[p].szFileSystem);
                    return true;
                }
                i++;
            }
        }
        return fail(NET_ILLEGAL_PARAM);
    }

    public static boolean ControlDevice(long lLoginID, int type, Object param, int waittime) {
        Session s = admin(lLoginID);
        if (s == null) return false;
        if (type == 231 && param instanceof SDK_FORMAT_PATITION) {
            SDK_FORMAT_PATITION f = (SDK_FORMAT_PATITION) param;
            synchronized (s.device) {
                for (Device.Disk disk : s.device.disks) {
                    if (disk.name.equals(f.pszStorageName)) {
                        // Formatting erases the recordings made so far.
                        s.device.recordingsSince = s.device.now();
                        return true;
                    }
                }
            }
            return fail(NET_ILLEGAL_PARAM);
        }
        return fail(NET_UNSUPPORTED);
    }

    // ---------------------------------------------------------------------------------------------
    // Capabilities, lights and sirens

    public static boolean GetDevCaps(long lLoginID, int nType, Object pInBuf, Object pOutBuf, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        Device d = s.device;
        if (nType == 2 && pInBuf instanceof NET_IN_ENCODE_CFG_CAPS && pOutBuf instanceof NET_OUT_ENCODE_CFG_CAPS) {
            NET_IN_ENCODE_CFG_CAPS in = (NET_IN_ENCODE_CFG_CAPS) pInBuf;
            if (d.channel(in.nChannelId) == null || in.pchEncodeJson == null) return fail(NET_ILLEGAL_PARAM);
            CFG_ENCODE_INFO config = new CFG_ENCODE_INFO();
            if (!StructJson.fromJson(Bytes.string(in.pchEncodeJson), config)) return fail(NET_ILLEGAL_PARAM);
            NET_OUT_ENCODE_CFG_CAPS out = (NET_OUT_ENCODE_CFG_CAPS) pOutBuf;
            for (int i = 0; i < out.stuMainFormatCaps.length; i++) {
                caps(out.stuMainFormatCaps[i], config.stuMainStream[Math.min(i, config.stuMainStream.length - 1)].stuVideoFormat, true, d.isCamera());
                caps(out.stuExtraFormatCaps[i], config.stuExtraStream[Math.min(i, config.stuExtraStream.length - 1)].stuVideoFormat, false, d.isCamera());
            }
            return true;
        }
        if ((nType == 30 || nType == 33) && pInBuf != null && pOutBuf != null) {
            int channel = nType == 30 ? ((NET_IN_GET_COAXIAL_CONTROL_IO_CAPS) pInBuf).nChannel : ((NET_IN_GET_COAXIAL_CONTROL_IO_STATUS) pInBuf).nChannel;
            Device.Channel ch = d.channel(channel);
            if (ch == null) return fail(NET_ILLEGAL_PARAM);
            synchronized (d) {
                if (nType == 30) {
                    NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS out = (NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS) pOutBuf;
                    out.bSupportControlLight = ch.hasLight;
                    out.bSupportControlSpeaker = ch.hasLight;
                    return true;
                }
                if (!ch.hasLight) return fail(NET_UNSUPPORTED);
                NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS out = (NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS) pOutBuf;
                out.emWhiteLight = ch.lightOn ? 1 : 2;
                out.emSpeaker = ch.sirenOn ? 1 : 2;
                return true;
            }
        }
        return fail(pOutBuf == null ? NET_ILLEGAL_PARAM : NET_UNSUPPORTED);
    }

    private static void caps(NET_STREAM_CFG_CAPS caps, CFG_VIDEO_FORMAT format, boolean main, boolean camera) {
        caps.dwEncodeModeMask = (1 << 7) | (1 << 8) | (1 << 5);
        caps.bH264ProfileRank[0] = 1;
        caps.bH264ProfileRank[1] = 2;
        caps.bH264ProfileRank[2] = 4;
        int[][] sizes = main
                ? (camera ? new int[][]{{1920, 1080}, {1280, 960}, {1280, 720}} : new int[][]{{1280, 720}, {960, 1080}, {704, 480}})
                : new int[][]{{704, 480}, {352, 288}, {352, 240}};
        for (int i = 0; i < caps.stuResolutionTypes.length; i++) {
            caps.stuResolutionTypes[i].snWidth = i < sizes.length ? sizes[i][0] : 0;
            caps.stuResolutionTypes[i].snHight = i < sizes.length ? sizes[i][1] : 0;
        }
        caps.nFPSMax = main ? 30 : 15;
        // The range follows the configured picture size and frame rate.
        long pixels = (long) Math.max(format.nWidth, 1) * Math.max(format.nHeight, 1);
        float fps = format.nFrameRate > 0 ? format.nFrameRate : 1;
        caps.nMinBitRateOptions = (int) Math.max(32, pixels * fps / 40_000 / 32 * 32);
        caps.nMaxBitRateOptions = (int) Math.max(caps.nMinBitRateOptions * 2L, pixels * fps / 3_000 / 512 * 512);
        caps.nAudioCompressionTypeNum = 2;
        caps.nAudioCompressionTypes[0] = 1;
        caps.nAudioCompressionTypes[1] = 2;
    }

    public static boolean ControlDeviceEx(long lLoginID, int emType, Object pInBuf, Object pOutBuf, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (emType != 65559 || !(pInBuf instanceof NET_IN_CONTROL_COAXIAL_CONTROL_IO)) return fail(NET_UNSUPPORTED);
        NET_IN_CONTROL_COAXIAL_CONTROL_IO in = (NET_IN_CONTROL_COAXIAL_CONTROL_IO) pInBuf;
        Device.Channel ch = s.device.channel(in.nChannel);
        if (ch == null || in.nInfoCount < 1 || in.nInfoCount > in.stInfo.length) return fail(NET_ILLEGAL_PARAM);
        if (!ch.hasLight) return fail(NET_UNSUPPORTED);
        synchronized (s.device) {
            for (int i = 0; i < in.nInfoCount; i++) {
                NET_COAXIAL_CONTROL_IO_INFO io = in.stInfo[i];
                if (io.emSwicth != 1 && io.emSwicth != 2) return fail(NET_ILLEGAL_PARAM);
                if (io.emType == 1) ch.lightOn = io.emSwicth == 1;
                else if (io.emType == 2) ch.sirenOn = io.emSwicth == 1;
                else return fail(NET_ILLEGAL_PARAM);
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Alarm outputs

    public static boolean IOControl(long lLoginID, int emType, ALARM_CONTROL[] pState) {
        Session s = admin(lLoginID);
        if (s == null) return false;
        if (emType != 2 || pState == null) return fail(NET_ILLEGAL_PARAM);
        synchronized (s.device) {
            for (ALARM_CONTROL c : pState) {
                if (c == null || c.index < 0 || c.index >= s.device.alarmOutputs.length) return fail(NET_ILLEGAL_PARAM);
                s.device.alarmOutputs[c.index] = c.state != 0;
            }
        }
        return true;
    }

    public static boolean QueryIOControlState(long lLoginID, int emType, ALARM_CONTROL[] pState, Integer maxlen, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (emType != 2) return fail(NET_UNSUPPORTED);
        if (pState == null) return true;
        synchronized (s.device) {
            for (int i = 0; i < pState.length && i < s.device.alarmOutputs.length; i++) {
                if (pState[i] == null) pState[i] = new ALARM_CONTROL();
                pState[i].index = (short) i;
                pState[i].state = (short) (s.device.alarmOutputs[i] ? 1 : 0);
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // PTZ

    public static boolean SDKPTZControlEx(long lLoginID, int nChannelID, int dwPTZCommand, int lParam1, int lParam2, int lParam3, boolean dwStop) {
        Session s = session(lLoginID);
        if (s == null) return false;
        Device.Channel ch = s.device.channel(nChannelID);
        if (ch == null || !ch.hasCamera()) return fail(NET_ILLEGAL_PARAM);
        boolean known = (dwPTZCommand >= 0 && dwPTZCommand <= 0x0D) || dwPTZCommand == 0x27 || dwPTZCommand == 0x28
                || dwPTZCommand == 0x2B || dwPTZCommand == 0x2C || dwPTZCommand == 0x2F || dwPTZCommand == 0x30
                || (dwPTZCommand >= 0x36 && dwPTZCommand <= 0x3D);
        if (!known) return fail(NET_UNSUPPORTED);
        // Commands 0-10 as the app's PtzController sends them: up, down, left, right, zoom in, out, focus near, far,
        // iris open, close, go to the preset lParam2.
        if (!dwStop) {
            // Only the channel's stored numbers change; nothing moves, and a call with dwStop true
            // changes nothing at all.
            synchronized (s.device) {
                switch (dwPTZCommand) {
                    case 0: ch.tilt += lParam2; break;
                    case 1: ch.tilt -= lParam2; break;
                    case 2: ch.pan -= lParam1; break;
                    case 3: ch.pan += lParam1; break;
                    case 4: ch.zoom++; break;
                    case 5: ch.zoom--; break;
                    case 6: ch.focus++; break;
                    case 7: ch.focus--; break;
                    case 8: ch.iris++; break;
                    case 9: ch.iris--; break;
                    case 0x0A: ch.preset = lParam2; break;
                    default: break;
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Talk

    public static long StartTalkEx(long lLoginID, CB_pfAudioDataCallBack pfcb) {
        // pfcb is never called in this stub, so no audio ever comes back; in the SDK it receives
        // the talk audio.
        Session s = session(lLoginID);
        if (s == null) return 0;
        if (!s.user.admin) return failHandle(NET_ERROR_TALK_RIGHTLESS);
        long handle = Recorder.nextId();
        synchronized (talks) {
            talks.put(handle, s);
        }
        return handle;
    }

    public static long TalkSendData(long lTalkHandle, byte[] pSendBuf) {
        synchronized (talks) {
            if (!talks.containsKey(lTalkHandle)) {
                lastError.set(NET_INVALID_HANDLE);
                return -1;
            }
        }
        // The audio is discarded; its full length is returned as if all of it had been sent to the
        // device.
        return pSendBuf == null ? 0 : pSendBuf.length;
    }

    public static boolean StopTalkEx(long lTalkHandle) {
        synchronized (talks) {
            if (talks.remove(lTalkHandle) == null) return fail(NET_INVALID_HANDLE);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // GPS

    public static void SetSubcribeGPSCallBack(CB_fSubcribeGPS cbGPS) {
        gpsCallback = cbGPS;
    }

    public static boolean SubcribeGPS(long lLoginID, boolean bStart, int KeepTime, int InterTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (!s.device.type.equals("MVD")) return fail(NET_UNSUPPORTED);
        synchronized (gps) {
            ScheduledFuture<?> old = gps.remove(lLoginID);
            if (old != null) old.cancel(false);
            if (!bStart) return true;
            if (InterTime <= 0) return fail(NET_ILLEGAL_PARAM);
            // Recorders subscribed together report a second apart, not at one instant, as separate vehicles do.
            long period = InterTime * 1000L;
            long phase = gps.size() * 1000L % period;
            gps.put(lLoginID, Recorder.executor.scheduleAtFixedRate(() -> {
                CB_fSubcribeGPS cb = gpsCallback;
                if (cb == null) return;
                double angle = (s.device.now() / 1000 % 3600) * Math.PI * 2 / 3600;
                GPS_Info info = new GPS_Info();
                // The SDK's units: millionths of a degree from -90 (latitude) and -180 (longitude),
                // speed in thousandths of a knot (40 km/h).
                info.latidude = (-27.5954 + 0.001 * Math.sin(angle) + 90) * 1_000_000;
                info.longitude = (-48.5480 + 0.001 * Math.cos(angle) + 180) * 1_000_000;
                info.height = 12;
                info.speed = 40 / 1.852 * 1_000;
                info.antennaState = true;
                cb.invoke(lLoginID, info);
            }, phase, period, TimeUnit.MILLISECONDS));
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Event searches

    public static long FindFileEx(long lLoginID, int emType, Object pQueryCondition, int waittime) {
        Session s = session(lLoginID);
        if (s == null) return 0;
        Device d = s.device;
        List<Object> results = new ArrayList<>();
        synchronized (d) {
            if (emType == 7 && pQueryCondition instanceof MEDIAFILE_IVS_EVENT_PARAM) {
                MEDIAFILE_IVS_EVENT_PARAM p = (MEDIAFILE_IVS_EVENT_PARAM) pQueryCondition;
                if (p.stuStartTime == null || p.stuEndTime == null) return failHandle(NET_ILLEGAL_PARAM);
                for (Recordings.Item i : Recordings.ivs(d, p.nChannelID, millis(p.stuStartTime), millis(p.stuEndTime))) {
                    // Rule, object and face attributes are derived from the record's seq instead
                    // of being detected: seq 5 gives rule IVS_RULES[5 % 4] = 3 and, since 5 is
                    // odd, object 3.
                    int rule = IVS_RULES[(int) (i.seq % IVS_RULES.length)];
                    int object = i.seq % 2 == 0 ? 2 : 3;
                    if (p.nRuleType != -1 && p.nRuleType != rule) continue;
                    if (!objectMatches(p.emIvsObject, p.nIvsObjectNum, object)) continue;
                    MEDIAFILE_IVS_EVENT_INFO e = new MEDIAFILE_IVS_EVENT_INFO();
                    e.nChannelID = i.channel;
                    fill(e.stuStartTime, i.start);
                    fill(e.stuEndTime, i.end);
                    e.nEventLists[0] = rule;
                    e.nRuleType = rule;
                    e.emIvsObject = object;
                    Bytes.put(String.format(Locale.ROOT, SNAP_PATH, i.channel, i.start, "ivs"), e.szFilePath);
                    results.add(e);
                }
            } else if (emType == 4 && pQueryCondition instanceof NET_IN_MEDIA_QUERY_FILE) {
                NET_IN_MEDIA_QUERY_FILE p = (NET_IN_MEDIA_QUERY_FILE) pQueryCondition;
                if (p.stuStartTime == null || p.stuEndTime == null) return failHandle(NET_ILLEGAL_PARAM);
                int wanted = p.nEventCount > 0 ? p.nEventLists[0] : -1;
                for (Recordings.Item i : Recordings.ivs(d, p.nChannelID, millis(p.stuStartTime), millis(p.stuEndTime))) {
                    int rule = IVS_RULES[(int) (i.seq % IVS_RULES.length)];
                    if (wanted != -1 && wanted != rule) continue;
                    NET_OUT_MEDIA_QUERY_FILE e = new NET_OUT_MEDIA_QUERY_FILE();
                    e.nChannelID = i.channel;
                    fill(e.stuStartTime, i.start);
                    fill(e.stuEndTime, i.end);
                    e.nEventLists[0] = rule;
                    Bytes.put(String.format(Locale.ROOT, SNAP_PATH, i.channel, i.start, "ivs"), e.szFilePath);
                    results.add(e);
                }
                if (p.emResultOrder == 2) java.util.Collections.reverse(results);
            } else if (emType == 3 && pQueryCondition instanceof MEDIAFILE_FACERECOGNITION_PARAM) {
                MEDIAFILE_FACERECOGNITION_PARAM p = (MEDIAFILE_FACERECOGNITION_PARAM) pQueryCondition;
                if (p.stStartTime == null || p.stEndTime == null) return failHandle(NET_ILLEGAL_PARAM);
                for (Recordings.Item i : Recordings.faceRecognitions(d, p.nChannelId, millis(p.stStartTime), millis(p.stEndTime))) {
                    int[] a = face(i.seq);
                    int similarity = 80 + (int) (i.seq % 20);
                    if (p.bSimilaryRangeEnable && (similarity < p.nSimilaryRange[0] || similarity > p.nSimilaryRange[1])) continue;
                    if (p.abPersonInfoEx) {
                        NET_FACE_PERSON_FILTER f = p.stPersonInfoEx;
                        if (f.bySex != 0 && f.bySex != a[0]) continue;
                        if (f.bAgeEnable && (a[1] < f.nAgeRange[0] || a[1] > f.nAgeRange[1])) continue;
                        if (f.emBeard != 0 && f.emBeard != a[2]) continue;
                        if (f.byGlasses != 0 && f.byGlasses != 3 - a[3]) continue;
                        if (f.emMask != 0 && f.emMask != a[4]) continue;
                    }
                    MEDIAFILE_FACERECOGNITION_INFO e = new MEDIAFILE_FACERECOGNITION_INFO();
                    e.nChannelId = i.channel;
                    fill(e.stTime, i.start);
                    e.stuCandidatesEx[0].bySimilarity = (byte) similarity;
                    Bytes.put("PERSON " + (1 + i.seq % 5), e.stuCandidatesEx[0].stPersonInfo.szPersonName);
                    Bytes.put(String.format(Locale.ROOT, "ID%05d", 1 + i.seq % 5), e.stuCandidatesEx[0].stPersonInfo.szID);
                    attributes(e.stuFaceInfoObject, a);
                    Bytes.put(String.format(Locale.ROOT, SNAP_PATH, i.channel, i.start, "face"), e.stuGeneralInfo.szObjectUrls[0]);
                    Bytes.put(String.format(Locale.ROOT, SNAP_PATH, i.channel, i.start, "person"), e.stuGeneralInfo.szObjectUrls[1]);
                    Bytes.put(String.format(Locale.ROOT, SNAP_PATH, i.channel, i.start, "scene"), e.stuGeneralInfo.szFilePath);
                    results.add(e);
                }
            } else if (emType == 6 && pQueryCondition instanceof MEDIAFILE_FACE_DETECTION_PARAM) {
                MEDIAFILE_FACE_DETECTION_PARAM p = (MEDIAFILE_FACE_DETECTION_PARAM) pQueryCondition;
                if (p.stuStartTime == null || p.stuEndTime == null) return failHandle(NET_ILLEGAL_PARAM);
                for (Recordings.Item i : Recordings.faceDetections(d, p.nChannelID, millis(p.stuStartTime), millis(p.stuEndTime))) {
                    int[] a = face(i.seq);
                    if (p.emSex != 0 && p.emSex != a[0]) continue;
                    if (p.bAgeEnable && (a[1] < p.nAgeRange[0] || a[1] > p.nAgeRange[1])) continue;
                    if (p.emBeard != 0 && p.emBeard != a[2]) continue;
                    if (p.emGlasses != 0 && p.emGlasses != a[3]) continue;
                    if (p.emMask != 0 && p.emMask != a[4]) continue;
                    MEDIAFILE_FACE_DETECTION_INFO e = new MEDIAFILE_FACE_DETECTION_INFO();
                    e.ch = i.channel;
                    fill(e.starttime, i.start);
                    e.emSex = a[0];
                    e.nAge = a[1];
                    e.emBeard = a[2];
                    e.emGlasses = a[3];
                    e.emMask = a[4];
                    Bytes.put(String.format(Locale.ROOT, SNAP_PATH, i.channel, i.start, "face"), e.szFaceObjectUrl);
                    Bytes.put(String.format(Locale.ROOT, SNAP_PATH, i.channel, i.start, "scene"), e.szFilePath);
                    Bytes.put(String.format(Locale.ROOT, SNAP_PATH, i.channel, i.start, "scene"), e.stuSceneImage.szFilePath);
                    results.add(e);
                }
            } else {
                return failHandle(pQueryCondition == null ? NET_ILLEGAL_PARAM : NET_UNSUPPORTED);
            }
        }
        if (results.isEmpty()) return failHandle(NET_NO_RECORD_FOUND);
        long handle = Recorder.nextId();
        synchronized (finders) {
            finders.put(handle, new Finder(emType, results));
        }
        return handle;
    }

    /**
     * sex (1 male, 2 female), age, beard (2 none, 3 has), glasses (1 has, 2 none), mask (2 none, 3 has); a face
     * recognition query's byGlasses is 1 none, 2 has.
     */
    private static int[] face(long seq) {
        // Example: seq 5 gives sex 2, age 18 + 35 = 53, beard 2 (5 / 2 = 2, even), glasses 2 (5 /
        // 3 = 1, odd) and mask 3 (5 / 5 = 1, odd).
        return new int[]{1 + (int) (seq % 2), 18 + (int) (seq * 7 % 50), 2 + (int) (seq / 2 % 2), 1 + (int) (seq / 3 % 2), 2 + (int) (seq / 5 % 2)};
    }

    private static void attributes(NET_FACE_ATTRIBUTES f, int[] a) {
        f.emSex = a[0];
        f.nAge = a[1];
        f.emBeard = a[2];
        f.emGlasses = a[3];
        f.emMask = a[4];
    }

    private static boolean objectMatches(int[] objects, int count, int object) {
        if (objects == null || count <= 0) return true;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == object || objects[i] == 0 && i == 0 && count > 1) return true;
        }
        return false;
    }

    public static int FindNextFileEx(long lFindHandle, int nFilecount, Object[] pMediaFileInfo, int waittime) {
        Finder f;
        synchronized (finders) {
            f = finders.get(lFindHandle);
        }
        if (f == null) {
            lastError.set(NET_INVALID_HANDLE);
            return -1;
        }
        if (pMediaFileInfo == null) {
            lastError.set(NET_ILLEGAL_PARAM);
            return -1;
        }
        int n = 0;
        synchronized (f) {
            while (n < pMediaFileInfo.length && f.cursor < f.results.size()) {
                Object r = f.results.get(f.cursor++);
                if (pMediaFileInfo[n] == null || pMediaFileInfo[n].getClass() != r.getClass()) pMediaFileInfo[n] = StructJson.clone(r);
                else StructJson.copy(r, pMediaFileInfo[n]);
                n++;
            }
        }
        return n;
    }

    public static boolean FindCloseEx(long lFindHandle) {
        synchronized (finders) {
            if (finders.remove(lFindHandle) == null) return fail(NET_INVALID_HANDLE);
        }
        return true;
    }

    public static boolean StartFindSMDData(long lLoginID, NET_IN_START_FIND_SMD_DATA pstInParam, NET_OUT_START_FIND_SMD_DATA pstOutParam, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pstInParam == null || pstOutParam == null || pstInParam.stuCondition.stuStartTime == null
                || pstInParam.stuCondition.stuEndTime == null) return fail(NET_ILLEGAL_PARAM);
        NET_SMD_FIND_CONDITION c = pstInParam.stuCondition;
        List<Recordings.Item> found = new ArrayList<>();
        synchronized (s.device) {
            for (Recordings.Item i : Recordings.smd(s.device, c.nChannel, millis(c.stuStartTime), millis(c.stuEndTime))) {
                int type = 1 + (int) (i.seq % 2);
                boolean wanted = c.nSmdRecordTypeNum <= 0;
                for (int k = 0; k < c.nSmdRecordTypeNum && k < c.emSmdRecordType.length; k++) {
                    if (c.emSmdRecordType[k] == type || c.emSmdRecordType[k] == 3) wanted = true;
                }
                if (wanted) found.add(i);
            }
        }
        if (c.emOrder == 2) java.util.Collections.reverse(found);
        int token = (int) Recorder.nextId();
        synchronized (smdTokens) {
            smdTokens.put(token, found);
        }
        pstOutParam.nToken = token;
        pstOutParam.nCount = found.size();
        return true;
    }

    public static boolean DoFindSMDData(long lLoginID, NET_IN_DO_FIND_SMD_DATA pstInParam, NET_OUT_DO_FIND_SMD_DATA pstOutParam, int nWaitTime) {
        if (session(lLoginID) == null) return false;
        if (pstInParam == null || pstOutParam == null) return fail(NET_ILLEGAL_PARAM);
        List<Recordings.Item> found;
        synchronized (smdTokens) {
            found = smdTokens.get(pstInParam.nToken);
        }
        if (found == null) return fail(NET_INVALID_HANDLE);
        int from = Math.max(0, pstInParam.nOffset);
        int n = Math.max(0, Math.min(pstInParam.nCount, found.size() - from));
        if (n == 0) return fail(NET_NO_RECORD_FOUND);
        if (pstOutParam.stuSMDDataInfo == null || pstOutParam.stuSMDDataInfo.length < n) {
            pstOutParam.stuSMDDataInfo = new NET_SMD_DATA_INFO[n];
        }
        for (int k = 0; k < n; k++) {
            Recordings.Item i = found.get(from + k);
            NET_SMD_DATA_INFO e = pstOutParam.stuSMDDataInfo[k] != null ? pstOutParam.stuSMDDataInfo[k] : (pstOutParam.stuSMDDataInfo[k] = new NET_SMD_DATA_INFO());
            e.nChannel = i.channel;
            fill(e.stuStartTime, i.start);
            fill(e.stuEndTime, i.end);
            e.emSmdRecordType = 1 + (int) (i.seq % 2);
        }
        pstOutParam.nFindInfoNum = n;
        return true;
    }

    public static boolean StopFindSMDData(long lLoginID, NET_IN_STOP_FIND_SMD_DATA pstInParam, NET_OUT_STOP_FIND_SMD_DATA pstOutParam, int nWaitTime) {
        if (session(lLoginID) == null) return false;
        if (pstInParam == null) return fail(NET_ILLEGAL_PARAM);
        synchronized (smdTokens) {
            if (smdTokens.remove(pstInParam.nToken) == null) return fail(NET_INVALID_HANDLE);
        }
        return true;
    }

    public static boolean DownloadRemoteFile(long lLoginID, SDK_IN_DOWNLOAD_REMOTE_FILE pInParam, SDK_OUT_DOWNLOAD_REMOTE_FILE pOutParam, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pInParam == null || pInParam.pszFileName == null || pInParam.pszFileDst == null) return fail(NET_ILLEGAL_PARAM);
        Matcher m = SNAP.matcher(pInParam.pszFileName.trim());
        if (!m.matches()) return fail(NET_ILLEGAL_PARAM);
        Device.Channel ch = s.device.channel(Integer.parseInt(m.group(1)));
        if (ch == null) return fail(NET_ILLEGAL_PARAM);
        long time = Long.parseLong(m.group(2));
        try {
            byte[] jpeg;
            synchronized (s.device) {
                jpeg = Picture.jpeg(Picture.render(ch.index, ch.name, time, 352, 288, ch.color));
            }
            File dst = new File(pInParam.pszFileDst);
            if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
            Picture.write(jpeg, dst, true);
            return true;
        } catch (IOException e) {
            return fail(NET_ERROR);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Cloud upgrade

    public static boolean CheckCloudUpgrader(long lLoginID, NET_IN_CHECK_CLOUD_UPGRADER pInParam, NET_OUT_CHECK_CLOUD_UPGRADER pOutParam, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pOutParam == null) return fail(NET_ILLEGAL_PARAM);
        Device d = s.device;
        synchronized (d) {
            d.upgradeState();
            String current = String.format(Locale.ROOT, "%04d-%02d-%02d", d.buildDate >> 16, (d.buildDate >> 8) & 0xFF, d.buildDate & 0xFF);
            String latest = d.availableVersion.compareTo(current) > 0 ? d.availableVersion : current;
            Bytes.put(current, pOutParam.szOldVersion);
            Bytes.put(latest, pOutParam.szNewVersion);
            // The package URL points at the local host and the checksum is a Java string hash; in
            // the SDK these values come from the cloud upgrade service.
            Bytes.put("http://127.0.0.1/upgrade/" + d.type + "/" + latest + ".bin", pOutParam.szPackageURL);
            Bytes.put(d.type + "-" + latest, pOutParam.szPackageID);
            Bytes.put(Integer.toHexString((d.type + latest).hashCode()), pOutParam.szCheckSum);
        }
        return true;
    }

    public static boolean ExecuteCloudUpgrader(long lLoginID, NET_IN_EXECUTE_CLOUD_UPGRADER pInParam, NET_OUT_EXECUTE_CLOUD_UPGRADER pOutParam, int nWaitTime) {
        Session s = admin(lLoginID);
        if (s == null) return false;
        if (pInParam == null) return fail(NET_ILLEGAL_PARAM);
        Device d = s.device;
        synchronized (d) {
            int[] state = d.upgradeState();
            if (state[0] == 3 || state[0] == 5) return fail(NET_ERROR);
            String version = Bytes.string(pInParam.szNewVersion);
            String current = String.format(Locale.ROOT, "%04d-%02d-%02d", d.buildDate >> 16, (d.buildDate >> 8) & 0xFF, d.buildDate & 0xFF);
            if (!version.equals(d.availableVersion) || version.compareTo(current) <= 0) return fail(NET_ERROR);
            if (!Bytes.string(pInParam.stInfo.szPackageID).equals(d.type + "-" + version)) return fail(NET_ILLEGAL_PARAM);
            d.upgradeStartedAt = System.currentTimeMillis();
            d.upgradeVersion = version;
        }
        return true;
    }

    public static boolean GetCloudUpgraderState(long lLoginID, NET_IN_GET_CLOUD_UPGRADER_STATE pInParam, NET_OUT_GET_CLOUD_UPGRADER_STATE pOutParam, int nWaitTime) {
        Session s = session(lLoginID);
        if (s == null) return false;
        if (pOutParam == null) return fail(NET_ILLEGAL_PARAM);
        boolean installed;
        synchronized (s.device) {
            boolean installing = s.device.upgradeVersion != null;
            int[] state = s.device.upgradeState();
            pOutParam.emState = state[0];
            pOutParam.nProgress = state[1];
            installed = installing && s.device.upgradeVersion == null;
        }
        // The device restarts on its new firmware.
        if (installed) restart(s);
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Device initialisation

    public static boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn, NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut, int dwWaitTime,
                                             String szLocalIp, String szDeviceIP) {
        if (pInitAccountIn == null) return fail(NET_ILLEGAL_PARAM);
        Device d = Recorder.findByMac(Bytes.string(pInitAccountIn.szMac));
        if (d == null || (szDeviceIP != null && !szDeviceIP.isEmpty() && !d.host.equals(szDeviceIP))) return fail(NET_NETWORK_ERROR);
        String user = Bytes.string(pInitAccountIn.szUserName);
        String password = Bytes.string(pInitAccountIn.szPwd);
        synchronized (d) {
            if (d.initialized) return fail(NET_ERROR);
            Device.User u = d.users.get(user);
            if (u == null || password.isEmpty()) return fail(NET_ILLEGAL_PARAM);
            for (Device.User other : d.users.values()) other.password = password;
            d.mail = Bytes.string(pInitAccountIn.szMail);
            d.initialized = true;
        }
        return true;
    }

    public static boolean InitDevAccess(NET_IN_INIT_DEVICE_ACCESS pInitDevAccessIn, NET_OUT_INIT_DEVICE_ACCESS pInitDevAccessOut, int dwWaitTime,
                                        String szLocalIp) {
        if (pInitDevAccessIn == null) return fail(NET_ILLEGAL_PARAM);
        Device d = Recorder.findByMac(Bytes.string(pInitDevAccessIn.szMac));
        if (d == null) return fail(NET_NETWORK_ERROR);
        synchronized (d) {
            Device.User u = d.users.get(Bytes.string(pInitDevAccessIn.szUserName));
            if (!d.initialized || u == null || u.password == null || !u.password.equals(Bytes.string(pInitDevAccessIn.szPwd))) {
                return fail(NET_LOGIN_ERROR_PASSWORD);
            }
            d.dhcp = pInitDevAccessIn.byNetAccess == 1;
        }
        return true;
    }
}
