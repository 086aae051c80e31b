// Stand-in for a video recorder or IP camera: the state of one simulated device (identity, users,
// channels, clock and NTP, network and Wi-Fi, alarm outputs, multiboxes, storage, firmware). The
// SDK stand-in (com.company.NetSDK.INetSDK) reads and changes it; everything here is in memory.
package stubs.recorder;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Device {

    public static final class User {
        public final int id;
        public final String name;
        public String password;
        public final boolean admin;

        User(int id, String name, String password, boolean admin) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.admin = admin;
        }
    }

    public static final class Channel {
        public final int index;
        public String name;
        /** 0 unknown, 1 connecting, 2 connected, 3 disconnected, 4 empty, 5 disabled. */
        public int state;
        public final boolean remote;
        public CFG_ENCODE_INFO encode;
        public AV_CFG_ChannelVideoColor color;
        public boolean hasLight;
        public boolean lightOn;
        public boolean sirenOn;
        /**
         * PTZ head: tilt (up +), pan (right +), zoom, focus and iris steps, moved by the direction, zoom, focus and
         * iris commands; the preset it was last sent to (0: none).
         */
        public int tilt, pan, zoom, focus, iris, preset;

        Channel(int index, String name, boolean remote, int state) {
            this.index = index;
            this.name = name;
            this.remote = remote;
            this.state = state;
        }

        public boolean hasCamera() {
            return state == 2;
        }
    }

    public static final class Disk {
        public final String name;
        public final String model;
        public final long totalBytes;
        public final String fileSystem;
        public final boolean sdCard;

        Disk(String name, String model, long totalBytes, String fileSystem, boolean sdCard) {
            this.name = name;
            this.model = model;
            this.totalBytes = totalBytes;
            this.fileSystem = fileSystem;
            this.sdCard = sdCard;
        }
    }

    public static final class Multibox {
        public final int index;
        public final int inputs;
        public final boolean[] outputs;

        Multibox(int index, int inputs, int outputs) {
            this.index = index;
            this.inputs = inputs;
            this.outputs = new boolean[outputs];
        }
    }

    public static final class AccessPoint {
        public final String ssid;
        public final int strength;
        public final int authMode;
        public final int encryption;

        AccessPoint(String ssid, int strength, int authMode, int encryption) {
            this.ssid = ssid;
            this.strength = strength;
            this.authMode = authMode;
            this.encryption = encryption;
        }
    }

    // Identity
    public final String host;
    public final int port;
    public final String type;
    public final String serial;
    public final String mac;
    public final String name;
    public String firmware;
    /** year << 16 | month << 8 | day */
    public int buildDate;

    public final Map<String, User> users = new LinkedHashMap<>();
    public boolean initialized;
    public String mail = "";

    public final List<Channel> channels = new ArrayList<>();
    public final int localChannels;

    // Clock: device time = host time + clockOffset
    public long clockOffset;
    public boolean ntpEnable;
    public String ntpServer = "pool.ntp.org";
    public int ntpPort = 123;
    public int ntpPeriod = 60;
    public int timeZone = 22;

    // Network
    public String netmask = "255.255.255.0";
    public String gateway;
    public String dns1 = "8.8.8.8";
    public String dns2 = "8.8.4.4";
    public boolean dhcp;
    public int httpPort = 80;
    public int httpsPort = 443;
    public int rtspPort = 554;
    public int maxConnections = 128;
    public String ipv6 = "";
    public String ipv6Gateway = "";
    public int ipv6Prefix = 64;
    public final List<String[]> ddns = new ArrayList<>();

    // Wi-Fi
    public final boolean hasWifi;
    public String wifiSsid = "";
    public String wifiKey = "";
    public int wifiEncryption;
    public String wifiIp = "";
    public final List<AccessPoint> accessPoints = new ArrayList<>();

    // Alarms
    public final int alarmInputs;
    public final boolean[] alarmOutputs;
    public final List<Multibox> multiboxes = new ArrayList<>();

    // Storage and recordings
    public final List<Disk> disks = new ArrayList<>();
    public final boolean sdCard;
    /** Device time from which recordings exist (moves forward when the storage is formatted). */
    public long recordingsSince;

    // Firmware upgrade
    public String availableVersion;
    public long upgradeStartedAt;
    public String upgradeVersion;

    Device(String host, int port, String type, int channelCount, String serial, String mac, String name,
           String user, String password, int days, boolean initialized) {
        this.host = host;
        this.port = port;
        this.type = type;
        this.serial = serial;
        this.mac = mac;
        this.name = name;
        this.initialized = initialized;
        boolean camera = type.equals("IPC");
        boolean nvr = type.equals("NVR");
        this.firmware = camera ? "V2.820.IB.R" : "V4.001.IB.R";
        this.buildDate = (2023 << 16) | (5 << 8) | 17;
        this.availableVersion = "2024-03-08";
        // Nothing is checked against real accounts: an uninitialized device starts with null
        // passwords for both the given user and "viewer", and only the given user is an admin.
        users.put(user, new User(1, user, initialized ? password : null, true));
        users.put("viewer", new User(2, "viewer", initialized ? password : null, false));

        this.localChannels = nvr ? 0 : channelCount;
        for (int i = 0; i < channelCount; i++) {
            // The last channel of a recorder with more than two channels has no camera.
            boolean empty = channelCount > 2 && i == channelCount - 1;
            Channel channel = new Channel(i, camera ? name : String.format(Locale.ROOT, "CAM %d", i + 1), nvr,
                    empty ? 4 : 2);
            channel.encode = defaultEncode(camera);
            channel.color = defaultColor();
            channel.hasLight = camera || i == 0;
            channels.add(channel);
        }

        String[] parts = host.split("\\.");
        this.gateway = parts.length == 4 ? parts[0] + "." + parts[1] + "." + parts[2] + ".1" : host;
        ddns.add(new String[]{"Pelretra DDNS", "", "0"});
        ddns.add(new String[]{"NO-IP DDNS", "", "0"});

        this.hasWifi = camera;
        if (hasWifi) {
            accessPoints.add(new AccessPoint("HOME-NET", 82, 5, 3));
            accessPoints.add(new AccessPoint("OFFICE-2G", 55, 7, 4));
            accessPoints.add(new AccessPoint("GUEST", 30, 0, 0));
        }

        this.alarmInputs = camera ? 1 : 4;
        this.alarmOutputs = new boolean[camera ? 1 : 2];
        if (!camera) multiboxes.add(new Multibox(0, 8, 6));

        this.sdCard = camera;
        if (camera) {
            disks.add(new Disk("/dev/mmc0", "SD64G", 64L * 1000 * 1000 * 1000, "FAT32", true));
        } else {
            disks.add(new Disk("/dev/sda", "HDD1TB-SIM", 1000L * 1000 * 1000 * 1000, "ext4", false));
        }
        // No recordings are stored anywhere. The recorded span is only this start, `days` days
        // before the device clock, and formatting moves it forward.
        this.recordingsSince = now() - days * 24L * 3600 * 1000;
    }

    private static CFG_ENCODE_INFO defaultEncode(boolean camera) {
        CFG_ENCODE_INFO info = new CFG_ENCODE_INFO();
        for (CFG_VIDEOENC_OPT main : info.stuMainStream) {
            main.bVideoEnable = true;
            main.bAudioEnable = camera;
            main.stuVideoFormat.emCompression = 7;
            main.stuVideoFormat.emProfile = 2;
            main.stuVideoFormat.nWidth = camera ? 1920 : 1280;
            main.stuVideoFormat.nHeight = camera ? 1080 : 720;
            main.stuVideoFormat.nFrameRate = 15f;
            main.stuVideoFormat.nIFrameInterval = 30;
            main.stuVideoFormat.emBitRateControl = 0;
            main.stuVideoFormat.nBitRate = 2048;
            main.stuVideoFormat.emImageQuality = 4;
        }
        for (CFG_VIDEOENC_OPT extra : info.stuExtraStream) {
            extra.bVideoEnable = true;
            extra.bAudioEnable = false;
            extra.stuVideoFormat.emCompression = 7;
            extra.stuVideoFormat.emProfile = 1;
            extra.stuVideoFormat.nWidth = 352;
            extra.stuVideoFormat.nHeight = 288;
            extra.stuVideoFormat.nFrameRate = 7f;
            extra.stuVideoFormat.nIFrameInterval = 14;
            extra.stuVideoFormat.emBitRateControl = 0;
            extra.stuVideoFormat.nBitRate = 256;
            extra.stuVideoFormat.emImageQuality = 4;
        }
        return info;
    }

    private static AV_CFG_ChannelVideoColor defaultColor() {
        AV_CFG_ChannelVideoColor color = new AV_CFG_ChannelVideoColor();
        color.nColorNum = 2;
        for (int i = 0; i < color.nColorNum; i++) {
            color.stuColor[i].nBrightness = 50;
            color.stuColor[i].nContrast = 50;
            color.stuColor[i].nSaturation = 50;
            color.stuColor[i].nHue = 50;
        }
        return color;
    }

    /** The device clock in epoch milliseconds. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void setTime(long deviceMillis) {
        clockOffset = deviceMillis - System.currentTimeMillis();
    }

    public synchronized void setNtp(boolean enable) {
        ntpEnable = enable;
        // The NTP server this device syncs with is the host's clock.
        if (enable) clockOffset = 0;
    }

    public Channel channel(int index) {
        return index >= 0 && index < channels.size() ? channels.get(index) : null;
    }

    public int channelsWithCamera() {
        int n = 0;
        for (Channel c : channels) if (c.state != 4) n++;
        return n;
    }

    public boolean isCamera() {
        return type.equals("IPC");
    }

    /** Bytes the recordings take on the storage: 1 GB per channel and day of recording. */
    public synchronized long usedBytes(Disk disk) {
        // Usage comes from elapsed time, not from files. For example, 2 days on 4 channels gives
        // 48 h × 4 × 41,666,666 = 7,999,999,872 bytes, capped at the disk size.
        long hours = Math.max(0, (now() - recordingsSince) / 3_600_000L);
        long used = hours * channels.size() * (1_000_000_000L / 24);
        return Math.min(disk.totalBytes, used);
    }

    /** Firmware upgrade state: 0 none, 3 downloading, 5 upgrading, 8 done; progress 0-100. */
    public synchronized int[] upgradeState() {
        if (upgradeStartedAt == 0) return new int[]{1, 0};
        // Progress depends only on wall time since the start, and nothing is downloaded. From 0 to
        // 5 s the state is downloading and from 5 to 10 s it is upgrading, so 7.5 s gives {5, 50}.
        // After that the first read applies the new version and build date once.
        long elapsed = System.currentTimeMillis() - upgradeStartedAt;
        if (elapsed < 5000) return new int[]{3, (int) (elapsed * 100 / 5000)};
        if (elapsed < 10000) return new int[]{5, (int) ((elapsed - 5000) * 100 / 5000)};
        if (upgradeVersion != null) {
            firmware = firmware.replaceAll("\\.R$", "") + ".U";
            String[] ymd = upgradeVersion.split("-");
            try {
                buildDate = (Integer.parseInt(ymd[0]) << 16) | (Integer.parseInt(ymd[1]) << 8) | Integer.parseInt(ymd[2]);
            } catch (RuntimeException ignored) {
                // keep the old build date
            }
            upgradeVersion = null;
        }
        return new int[]{8, 100};
    }
}
