// Stand-in for the P2P tunnel library (written from this project's callers): after Init, AddPortV3
// opens a local port on this machine that leads to the simulated device with that serial
// (stubs.recorder.Recorder), so logging in at 127.0.0.1:<port> reaches it; a tunnel to its HTTP port also
// listens on that port and passes the connections on to its web interface (stubs.recorder.WebInterface). PortStatus: 1 connected,
// -1 unknown port, -4 device not online. Search lists the simulated devices as
// "uuid=<serial>,ip=<address>" lines.
package com.vveye;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.recorder.Device;
import stubs.recorder.Recorder;
import stubs.recorder.WebInterface;

public class T2u {

    private static boolean initialized;
    private static int minPort = 20000;
    private static int maxPort = 20999;
    /** Local port -> serial it leads to. */
    private static final Map<Integer, String> ports = new HashMap<>();
    /** Local port -> the listener of a tunnel to a device's web interface. */
    private static final Map<Integer, Closeable> webTunnels = new HashMap<>();

    public static synchronized int Init(String server, char port, String key) {
        if (server == null || server.isEmpty() || key == null) return -1;
        initialized = true;
        return 1;
    }

    /** -1 before Init, then 1. */
    public static synchronized int Status() {
        return initialized ? 1 : -1;
    }

    public static synchronized void SetPortRange(char minPort, char maxPort) {
        if (minPort > 0 && maxPort >= minPort) {
            T2u.minPort = minPort;
            T2u.maxPort = maxPort;
        }
    }

    public static synchronized int AddPortV3(String uuid, String password, String localIp, char dstPort, char localPort) {
        if (!initialized || uuid == null || uuid.isEmpty()) return -1;
        int port = localPort;
        Device d = Recorder.findBySerial(uuid);
        boolean web = d != null && dstPort == d.httpPort;
        if (port == 0) {
            for (int p = minPort; p <= maxPort; p++) {
                if (!ports.containsKey(p) && !Recorder.tunnelPortInUse(p) && (!web || listen(p, d))) {
                    port = p;
                    break;
                }
            }
        } else if (web && !ports.containsKey(port) && !listen(port, d)) {
            return -1;
        }
        if (port == 0 || ports.containsKey(port)) return -1;
        ports.put(port, uuid);
        if (d != null && (dstPort == 0 || dstPort == d.port || dstPort == d.httpPort)) Recorder.openTunnel(port, d);
        return port;
    }

    /** The tunnel to a device's web interface listens on the local port; false when the port is taken here. */
    private static boolean listen(int localPort, Device d) {
        Closeable listener = WebInterface.tunnel(localPort, d);
        if (listener != null) webTunnels.put(localPort, listener);
        return listener != null;
    }

    public static synchronized int PortStatus(char localPort) {
        String serial = ports.get((int) localPort);
        if (serial == null) return -1;
        // The tunnel is up when the device is online; it leads to the device's port given to AddPortV3.
        if (Recorder.findBySerial(serial) == null) return -4;
        return 1;
    }

    public static synchronized int DelPort(char localPort) {
        Recorder.closeTunnel(localPort);
        Closeable web = webTunnels.remove((int) localPort);
        if (web != null) {
            try {
                web.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        return ports.remove((int) localPort) != null ? 0 : -1;
    }

    public static synchronized int Search(byte[] buffer) {
        if (buffer == null) return -1;
        StringBuilder text = new StringBuilder();
        int found = 0;
        for (Device d : Recorder.devices()) {
            String line = "uuid=" + d.serial + ",ip=" + d.host + "\n";
            if (text.length() + line.getBytes(StandardCharsets.UTF_8).length > buffer.length) break;
            text.append(line);
            found++;
        }
        java.util.Arrays.fill(buffer, (byte) 0);
        byte[] b = text.toString().getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, buffer, 0, b.length);
        return found;
    }
}
