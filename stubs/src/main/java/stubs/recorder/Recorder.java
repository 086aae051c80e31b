// Stand-in for the video recorders and cameras on the network: the simulated devices, their login
// sessions and the P2P tunnels that lead to them. The devices come from the system property
// recorder.devices (see stubs/README-video.md); the default is a 4-channel DVR at 127.0.0.1:37777
// and a camera at 127.0.0.2:37777, both with user admin and password admin123.
package stubs.recorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public final class Recorder {

    public static final String DEFAULT_DEVICES =
            "127.0.0.1:37777/type=DVR/channels=4,127.0.0.2:37777/type=IPC/channels=1";

    /** One logged-in user on one device. */
    public static final class Session {
        public final long id;
        public final Device device;
        public final Device.User user;

        Session(long id, Device device, Device.User user) {
            this.id = id;
            this.device = device;
            this.user = user;
        }
    }

    private static List<Device> devices;
    private static final Map<Long, Session> sessions = new HashMap<>();
    private static final Map<Integer, Device> tunnels = new HashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);

    /** Runs the devices' background work: streams, snapshots, searches, downloads. */
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "simulated-recorder");
        t.setDaemon(true);
        return t;
    });

    private Recorder() {
    }

    public static synchronized List<Device> devices() {
        if (devices == null) {
            devices = parse(System.getProperty("recorder.devices", DEFAULT_DEVICES));
            devices.forEach(WebInterface::serve);
        }
        return Collections.unmodifiableList(devices);
    }

    /** Forgets every device, session and tunnel, so the next call reads recorder.devices again. */
    public static synchronized void reset() {
        WebInterface.stopAll();
        devices = null;
        sessions.clear();
        tunnels.clear();
    }

    static List<Device> parse(String spec) {
        List<Device> list = new ArrayList<>();
        String defaultPassword = System.getProperty("recorder.password", "admin123");
        int n = 0;
        for (String entry : spec.split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) continue;
            String[] parts = entry.split("/");
            String address = parts[0];
            int colon = address.lastIndexOf(':');
            String host = colon > 0 ? address.substring(0, colon) : address;
            int port = colon > 0 ? Integer.parseInt(address.substring(colon + 1)) : 37777;
            Map<String, String> options = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) options.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT), parts[i].substring(eq + 1).trim());
            }
            String type = options.getOrDefault("type", "DVR").toUpperCase(Locale.ROOT);
            int channels = Integer.parseInt(options.getOrDefault("channels", type.equals("IPC") ? "1" : "4"));
            // Unless the spec gives them, the serial and MAC come from a hash of host:port, so the
            // same address yields the same values on every run, whereas a real device carries its
            // own factory-set serial and MAC.
            int hash = Math.abs((host + ":" + port).hashCode());
            String serial = options.getOrDefault("serial", String.format(Locale.ROOT, "SIM%s%08X", type, hash));
            String mac = options.getOrDefault("mac", String.format(Locale.ROOT, "3C:EF:8C:%02X:%02X:%02X",
                    (hash >> 16) & 0xFF, (hash >> 8) & 0xFF, (n + hash) & 0xFF));
            String name = options.getOrDefault("name", "SIM-" + type + "-" + channels);
            list.add(new Device(host, port, type, channels, serial, mac, name,
                    options.getOrDefault("user", "admin"), options.getOrDefault("password", defaultPassword),
                    Integer.parseInt(options.getOrDefault("days", "3")),
                    !"false".equalsIgnoreCase(options.getOrDefault("initialized", "true"))));
            n++;
        }
        return list;
    }

    /** The device answering at host:port, following P2P tunnels opened on this machine. */
    public static synchronized Device find(String host, int port) {
        if (host == null) return null;
        if (host.equals("127.0.0.1") || host.equalsIgnoreCase("localhost")) {
            Device tunnelled = tunnels.get(port);
            if (tunnelled != null) return tunnelled;
        }
        String address = host.equalsIgnoreCase("localhost") ? "127.0.0.1" : host;
        for (Device d : devices()) {
            if (d.port == port && d.host.equals(address)) return d;
        }
        return null;
    }

    public static synchronized Device findBySerial(String serial) {
        for (Device d : devices()) if (d.serial.equalsIgnoreCase(serial)) return d;
        return null;
    }

    public static synchronized Device findByMac(String mac) {
        for (Device d : devices()) if (d.mac.equalsIgnoreCase(mac.trim())) return d;
        return null;
    }

    public static synchronized Session open(Device device, Device.User user) {
        Session s = new Session(ids.incrementAndGet(), device, user);
        sessions.put(s.id, s);
        return s;
    }

    public static synchronized Session session(long loginId) {
        return sessions.get(loginId);
    }

    public static synchronized boolean close(long loginId) {
        return sessions.remove(loginId) != null;
    }

    public static synchronized void openTunnel(int localPort, Device device) {
        tunnels.put(localPort, device);
    }

    public static synchronized Device tunnel(int localPort) {
        return tunnels.get(localPort);
    }

    public static synchronized boolean closeTunnel(int localPort) {
        return tunnels.remove(localPort) != null;
    }

    public static synchronized boolean tunnelPortInUse(int localPort) {
        return tunnels.containsKey(localPort);
    }

    public static long nextId() {
        return ids.incrementAndGet();
    }
}
