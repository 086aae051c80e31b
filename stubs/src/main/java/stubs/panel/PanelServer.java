// Stand-in: the alarm panels both apps command and the maker's relay ("cloud") server they reach them
// through, on loopback. One TCP port takes every frame the apps' protocol classes build: the relay
// handshakes (ISECNet server CONNECT / GET_BYTE / token, IP receiver, V2 CONNECT + APP_CONNECT by MAC),
// ISECNet commands and status, ISECNet V2 (AMT 8000 / ELC 6012 NET) commands, and the LAN search probes;
// a connection that never names a MAC talks to the first panel (direct connection by IP). Optional
// per-panel ports give each panel its own direct address. A UDP responder answers the AMT 8000 discovery
// broadcast. Settings: see stubs/README-panel.md and main().
package stubs.panel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

/**
 * Simulates alarm panels and their relay server on loopback. start() builds the panels from a
 * spec, binds one server socket per port, and gives each accepted connection its own daemon thread
 * and Session. Each TCP read is taken as exactly one frame: handle() sorts it by length and
 * leading bytes (search probes, get byte, IP receiver connect, ISECNet command, relay CONNECT,
 * token, V2 frame, user-name upload) and falls back to an INVALID_PACKAGE code. A Session binds
 * its panel by MAC, account or fixed port, falling back to the first configured panel, and before
 * AUTHORIZE succeeds it answers only CONNECT, APP_CONNECT, AUTHORIZE, KEEP_ALIVE and DISCONNECT.
 * parsePanels must fill DIRECT_PORTS before start(port, list, ...) runs, which removes each entry
 * as it binds that port; a separate daemon thread answers UDP discovery only for the AMT_8000
 * model constants.
 */
public class PanelServer {

    /** Default panels: model/MAC/password. */
    public static final String DEFAULT_PANELS =
            "AMT_4010/001A3F004010/1234,AMT_8000/001A3F008000/123456,ELC_6012_NET/001A3F006012/1234,AMT_2018_E_EG/001A3F002018/1234";

    /** Key the apps' AMTSearcher uses to read the AMT 8000 discovery reply. */
    static final int XOR_SECRET_KEY = 0xDB9C4989;

    private final Map<String, SimulatedPanel> panels = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private DatagramSocket discovery;
    private InetAddress group;
    private final int discoveryReplyPort;
    private volatile boolean running = true;
    private final AtomicInteger nextSource = new AtomicInteger(0x0101);

    private PanelServer(List<SimulatedPanel> list, int discoveryReplyPort) {
        for (SimulatedPanel p : list) panels.put(p.mac, p);
        this.discoveryReplyPort = discoveryReplyPort;
    }

    // ---- starting ----------------------------------------------------------------------------------

    /** Starts with the settings of the system properties (see main). */
    public static PanelServer start() throws IOException {
        return start(Integer.getInteger("panel.port", 9009), parsePanels(System.getProperty("panel.panels", DEFAULT_PANELS)),
                Integer.getInteger("panel.discovery.port", 17764), Integer.getInteger("panel.discovery.reply.port", 17765));
    }

    /** Starts on {@code port} (0 = any free port) with the default panels and no UDP discovery. */
    public static PanelServer start(int port) throws IOException {
        return start(port, parsePanels(DEFAULT_PANELS), -1, 17765);
    }

    /**
     * Starts the relay/panel port, the discovery responder ({@code discoveryPort} &lt; 0 = none) and,
     * for each panel with a {@code directPort} set in the list (model/MAC/password/port), its own port.
     */
    public static PanelServer start(int port, List<SimulatedPanel> panels, int discoveryPort, int discoveryReplyPort)
            throws IOException {
        PanelServer s = new PanelServer(panels, discoveryReplyPort);
        s.listen(port, null);
        for (SimulatedPanel p : panels) {
            Integer direct = DIRECT_PORTS.remove(p);
            if (direct != null) s.listen(direct, p);
        }
        if (discoveryPort >= 0) {
            try {
                String group = System.getProperty("panel.discovery.group", "");
                if (group.isEmpty()) {
                    // Without a multicast group, the discovery socket binds to loopback only, so
                    // it hears probes from this machine alone, whereas a responder on a real
                    // network receives broadcasts from other hosts.
                    s.discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), discoveryPort));
                } else {
                    // multicast on the interface of panel.discovery.interface (loopback unless set): the group is
                    // joined and answered there only, so nothing leaves the machine
                    MulticastSocket ms = new MulticastSocket(discoveryPort);
                    s.group = InetAddress.getByName(group);
                    NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(
                            System.getProperty("panel.discovery.interface", InetAddress.getLoopbackAddress().getHostAddress())));
                    try {
                        ms.setNetworkInterface(ni);
                        ms.joinGroup(new InetSocketAddress(s.group, discoveryPort), ni);
                    } catch (IOException e) {
                        System.err.println("PanelServer: could not join " + group + "; answering unicast probes only");
                    }
                    s.discovery = ms;
                }
                Thread t = new Thread(s::discoveryLoop, "panel-discovery");
                t.setDaemon(true);
                t.start();
            } catch (SocketException e) {
                System.err.println("PanelServer: no UDP discovery on port " + discoveryPort + ": " + e.getMessage());
            }
        }
        return s;
    }

    private static final Map<SimulatedPanel, Integer> DIRECT_PORTS = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Parses "MODEL/MAC/PASSWORD[/PORT],..." (PORT = a port of its own for direct connection). */
    public static List<SimulatedPanel> parsePanels(String spec) {
        List<SimulatedPanel> list = new ArrayList<>();
        for (String item : spec.split(",")) {
            String[] f = item.trim().split("/");
            if (f.length < 3) continue;
            SimulatedPanel p = new SimulatedPanel(SimulatedPanel.Model.valueOf(f[0].trim().toUpperCase(Locale.ROOT)), f[1].trim(), f[2].trim());
            if (f.length > 3) DIRECT_PORTS.put(p, Integer.parseInt(f[3].trim()));
            list.add(p);
        }
        return list;
    }

    private void listen(int port, SimulatedPanel fixed) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        // Every listening port binds to the loopback address only, so, unlike a relay server or
        // panel reached over a network, it accepts connections from this machine alone.
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(ss);
        Thread t = new Thread(() -> acceptLoop(ss, fixed), "panel-accept-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return servers.get(0).getLocalPort();
    }

    public String host() {
        return servers.get(0).getInetAddress().getHostAddress();
    }

    /** Every simulated panel, in configuration order. */
    public List<SimulatedPanel> panels() {
        synchronized (panels) {
            return new ArrayList<>(panels.values());
        }
    }

    /** The simulated panel with this MAC (any case, with or without separators), or null. */
    public SimulatedPanel panel(String mac) {
        return panels.get(SimulatedPanel.normalizeMac(mac));
    }

    public void stop() {
        running = false;
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (clients) {
            for (Socket c : clients) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (discovery != null) discovery.close();
    }

    public static void main(String[] args) throws Exception {
        PanelServer s = start();
        System.out.println("PanelServer on " + s.host() + ":" + s.port());
        for (int i = 1; i < s.servers.size(); i++) System.out.println("  direct port " + s.servers.get(i).getLocalPort());
        for (SimulatedPanel p : s.panels()) System.out.println("  " + p.model + " MAC " + p.mac + " password " + p.password);
        Thread.currentThread().join();
    }

    // ---- TCP -----------------------------------------------------------------------------------------

    private void acceptLoop(ServerSocket ss, SimulatedPanel fixed) {
        while (running) {
            try {
                Socket c = ss.accept();
                clients.add(c);
                Thread t = new Thread(() -> serve(c, fixed), "panel-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running || ss.isClosed()) return;
            }
        }
    }

    private void serve(Socket c, SimulatedPanel fixed) {
        Session session = new Session(fixed);
        try (c) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            byte[] buf = new byte[4096];
            while (running) {
                int n = in.read(buf);
                if (n < 0) return;
                if (n == 0) continue;
                byte[] reply = session.handle(buf, n);
                if (reply != null && reply.length > 0) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(c);
        }
    }

    /** One client connection: the relay binding (which panel), login state and the app's dialect. */
    private final class Session {
        SimulatedPanel panel;
        final boolean fixed;
        boolean v2Authenticated;
        int source;
        /** True when the client speaks like Integrador (unencrypted relay CONNECT, V2 CONNECT with device id). */
        boolean integrador;
        boolean sawGetByte;
        boolean ipReceiver; // reached through the IP receiver (by account)

        Session(SimulatedPanel fixedPanel) {
            this.panel = fixedPanel;
            this.fixed = fixedPanel != null;
        }

        SimulatedPanel panel() {
            if (panel == null) {
                synchronized (panels) {
                    panel = panels.values().iterator().next();
                }
            }
            return panel;
        }

        byte[] handle(byte[] raw, int n) {
            int b0 = raw[0] & 0xFF, b1 = n > 1 ? raw[1] & 0xFF : -1;
            // LAN search probes (AMTSearcher): 01 C4 3A = MAC, 01 C2 3C = model name
            if (n == 3 && b0 == 0x01 && b1 == 0xC4) return macReply();
            if (n == 3 && b0 == 0x01 && b1 == 0xC2) return modelReply();
            // ISECNet server: get byte (01 FB ck) and IP receiver get byte (02 E0 01 ck)
            if (n == 3 && b0 == 0x01 && b1 == 0xFB) {
                sawGetByte = true;
                byte[] r = {0x02, (byte) 0xFB, (byte) 0x5A, 0};
                r[3] = (byte) IsecFrames.checksum(r, 0, 3);
                return r;
            }
            if (n == 4 && b0 == 0x02 && b1 == 0xE0) {
                sawGetByte = true;
                byte[] r = {0x02, (byte) 0xE0, 0x01, 0};
                r[3] = (byte) IsecFrames.checksum(r, 0, 3);
                return r;
            }
            // IP receiver connect: 06 E4 conn account(4) ck
            if (b0 == 0x06 && b1 == 0xE4 && n >= 8) return ipReceiverConnect(raw, n);
            // ISECNet command
            if (n >= 5 && b1 == 0xE9 && (raw[2] & 0xFF) == 0x21) return isec(raw, n);
            // Relay connect (ISECNet server CONNECT), plain or XOR-encrypted with the key of get byte
            int key = b0 ^ 0x12;
            if (n >= 12 && b1 != -1 && (b1 ^ key) == 0xE5) return relayConnect(raw, n, key);
            // Token: Integrador [len, E6, data, ck], Guardian [F8, EB, 02, udid, ck]
            if ((b1 == 0xE6 && b0 == n) || (b0 == 0xF8 && b1 == 0xEB)) return connectionReply(0xFE);
            // V2 frame (plain or encrypted)
            int[] v2 = V2Frames.decode(raw, n);
            if (v2 != null) return v2(v2);
            // user name upload: 13 F1 02 id name(17) ck
            if (b0 == 0x13 && b1 == 0xF1 && n >= 5) {
                int id = raw[3] & 0xFF;
                String name = new String(raw, 4, Math.max(0, n - 5), StandardCharsets.ISO_8859_1).replace("\0", "").trim();
                panel().setUserName(id, name);
                return IsecFrames.code(IsecFrames.SUCCESS);
            }
            return IsecFrames.code(IsecFrames.INVALID_PACKAGE);
        }

        // ---- relay ----

        byte[] relayConnect(byte[] raw, int n, int key) {
            integrador = key == 0 && !sawGetByte;
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) b[i] = (byte) ((raw[i] & 0xFF) ^ key);
            // MAC: the six bytes before [token/zero, connection type, checksum]
            StringBuilder mac = new StringBuilder();
            for (int i = n - 9; i < n - 3; i++) mac.append(String.format("%02X", b[i] & 0xFF));
            SimulatedPanel p = fixed ? panel : panels.get(mac.toString());
            if (p == null || !p.online) return connectionReply(0xE4);
            panel = p;
            return connectionReply(p.simCard ? 0x47 : 0x45);
        }

        /** [result, three characters of the communication module firmware]. */
        byte[] connectionReply(int result) {
            String fw = panel != null ? panel.gprsFirmware : "5.0";
            byte[] r = new byte[4];
            r[0] = (byte) result;
            for (int i = 0; i < 3; i++) r[i + 1] = (byte) (i < fw.length() ? fw.charAt(i) : ' ');
            return r;
        }

        byte[] ipReceiverConnect(byte[] raw, int n) {
            String account = new String(raw, 3, Math.min(4, n - 4), StandardCharsets.ISO_8859_1);
            SimulatedPanel found = null;
            synchronized (panels) {
                for (SimulatedPanel p : panels.values()) if (p.account.equalsIgnoreCase(account)) found = p;
            }
            if (found != null && !fixed) panel = found;
            ipReceiver = true;
            byte[] r = {0x02, (byte) 0xE4, (byte) (found != null || fixed ? 0x01 : 0x00), 0};
            r[3] = (byte) IsecFrames.checksum(r, 0, 3);
            return r;
        }

        byte[] macReply() {
            byte[] r = new byte[9];
            r[0] = 0x07;
            r[1] = (byte) 0xC4;
            System.arraycopy(panel().macBytes(), 0, r, 2, 6);
            r[8] = (byte) IsecFrames.checksum(r, 0, 8);
            return r;
        }

        byte[] modelReply() {
            byte[] name = panel().model.searchName().getBytes(StandardCharsets.ISO_8859_1);
            byte[] r = new byte[name.length + 4];
            r[0] = (byte) (name.length + 2);
            r[1] = (byte) 0xC2;
            System.arraycopy(name, 0, r, 2, name.length);
            r[r.length - 2] = 0;
            r[r.length - 1] = (byte) IsecFrames.checksum(r, 0, r.length - 1);
            return r;
        }

        // ---- ISECNet ----

        byte[] isec(byte[] raw, int n) {
            SimulatedPanel p = panel();
            if (IsecFrames.checksum(raw, 0, n - 1) != (raw[n - 1] & 0xFF)) return IsecFrames.code(IsecFrames.INVALID_PACKAGE);
            int i = 3;
            StringBuilder pwd = new StringBuilder();
            while (i < n - 2 && raw[i] >= '0' && raw[i] <= '9') pwd.append((char) raw[i++]);
            int end = n - 2; // closing delimiter
            int[] cmd = new int[Math.max(0, end - i)];
            for (int k = 0; k < cmd.length; k++) cmd[k] = raw[i + k] & 0xFF;
            if (cmd.length == 0) return IsecFrames.code(IsecFrames.INVALID_COMMAND);
            if (p.model.v2) return IsecFrames.code(IsecFrames.INVALID_COMMAND);
            if (p.userFor(pwd.toString()) == null) return IsecFrames.code(IsecFrames.INCORRECT_PASSWORD);
            switch (cmd[0]) {
                case 0x5A:
                    return IsecFrames.partialStatus(p, integrador);
                case 0x5B:
                    return IsecFrames.completeStatus(p, integrador);
                case 0x5D:
                    return IsecFrames.completeInfo(p);
                case 0x5C:
                    if (cmd.length < 4) return IsecFrames.code(IsecFrames.INVALID_COMMAND);
                    return IsecFrames.eeprom(p, (cmd[1] << 8) | cmd[2], cmd[3]);
                case 0x41: { // arm: [0x41] all, [0x41, 0x41..0x44] partition, 0x50 = stay
                    boolean stay = false;
                    int part = -1;
                    for (int k = 1; k < cmd.length; k++) {
                        if (cmd[k] == 0x50) stay = true;
                        else if (cmd[k] >= 0x41 && cmd[k] <= 0x44) part = cmd[k] - 0x41;
                    }
                    if (part >= 0 && !p.partitionsEnabled) {
                        // without partitions, "A" arms the panel and "B" arms it in stay
                        if (part > 1) return IsecFrames.code(IsecFrames.NOT_PARTITIONED);
                        return isecResult(p.arm(-1, stay || part == 1, false));
                    }
                    return isecResult(p.arm(part, stay, false));
                }
                case 0x44: {
                    int part = cmd.length > 1 && cmd[1] >= 0x41 && cmd[1] <= 0x44 ? cmd[1] - 0x41 : -1;
                    if (part >= 0 && !p.partitionsEnabled) part = -1;
                    return isecResult(p.disarm(part));
                }
                case 0x42: // bypass: one bit per zone, eight zones a byte
                    for (int z = 0; z < p.zones.length; z++) {
                        int k = 1 + z / 8;
                        boolean on = k < cmd.length && (cmd[k] & (1 << (z % 8))) != 0;
                        if (p.zones[z].bypassed != on) p.bypass(z, on);
                    }
                    return IsecFrames.code(IsecFrames.SUCCESS);
                case 0x63:
                    p.sirenOff();
                    return IsecFrames.code(IsecFrames.SUCCESS);
                case 0x43:
                    p.sirenOn();
                    return IsecFrames.code(IsecFrames.SUCCESS);
                case 0x45:
                    p.panic(cmd.length > 1 && cmd[1] != 0x00);
                    return IsecFrames.code(IsecFrames.SUCCESS);
                case 0x50: { // PGM: [0x50, 0x4C on / 0x44 off, 0x31 + index]
                    if (cmd.length < 3) return IsecFrames.code(IsecFrames.INVALID_COMMAND);
                    int idx = cmd[2] - 0x31;
                    if (idx < 0 || idx >= p.pgms.length) return IsecFrames.code(IsecFrames.INVALID_COMMAND);
                    return isecResult(p.setPgm(idx, cmd[1] == 0x4C));
                }
                default:
                    return IsecFrames.code(IsecFrames.INVALID_COMMAND);
            }
        }

        byte[] isecResult(SimulatedPanel.Result r) {
            switch (r) {
                case OK: return IsecFrames.code(IsecFrames.SUCCESS);
                case OPEN_ZONES: return IsecFrames.code(IsecFrames.OPEN_ZONES);
                case NOT_PARTITIONED:
                case NO_PARTITION: return IsecFrames.code(IsecFrames.NOT_PARTITIONED);
                default: return IsecFrames.code(IsecFrames.INVALID_COMMAND);
            }
        }

        // ---- ISECNet V2 ----

        byte[] v2(int[] f) {
            int cmd = (f[6] << 8) | f[7];
            int[] pl = new int[f.length - 9];
            System.arraycopy(f, 8, pl, 0, pl.length);
            int dst = (f[2] << 8) | f[3];
            switch (cmd) {
                case V2Frames.CONNECT:
                    // Guardian sends [0]; Integrador sends [type 4, device id...]. Answer ACK, 0xFE.
                    integrador = pl.length > 1;
                    return V2Frames.frame(dst, V2Frames.ACK, new byte[]{(byte) 0xFE});
                case V2Frames.APP_CONNECT: {
                    String name = new String(toBytes(pl), StandardCharsets.ISO_8859_1).toUpperCase(Locale.ROOT);
                    SimulatedPanel p = fixed ? panel : null;
                    if (p == null) {
                        synchronized (panels) {
                            for (SimulatedPanel c : panels.values()) if (name.replace(":", "").contains(c.mac)) p = c;
                        }
                    }
                    if (p == null || !p.model.v2 || !p.online) return V2Frames.frame(0, V2Frames.APP_CONNECT, new byte[]{0x01});
                    panel = p;
                    v2Authenticated = false;
                    source = nextSource.getAndIncrement() & 0xFFFF;
                    return V2Frames.frame(0, V2Frames.APP_CONNECT, new byte[]{0x00, (byte) (source >> 8), (byte) source});
                }
                case V2Frames.AUTHORIZE: {
                    // [3, six digits ('0' sent as 10, unused 0), software version (2), device id...]
                    StringBuilder pwd = new StringBuilder();
                    for (int i = 1; i < Math.min(7, pl.length) && pl[i] != 0; i++) pwd.append(pl[i] == 10 ? '0' : (char) ('0' + pl[i]));
                    if (pl.length > 9) integrador = true;
                    SimulatedPanel p = panel();
                    // An ISECNet panel behind the IP receiver does not answer a V2 frame (the app then tries ISECNet).
                    if (!p.model.v2) return ipReceiver ? null : V2Frames.frame(dst, V2Frames.AUTHORIZE, new byte[]{0x02});
                    boolean ok = p.userFor(pwd.toString()) != null;
                    v2Authenticated = ok;
                    return V2Frames.frame(dst, V2Frames.AUTHORIZE, new byte[]{(byte) (ok ? 0x00 : 0x01)});
                }
                case V2Frames.KEEP_ALIVE:
                    return V2Frames.frame(dst, V2Frames.ACK, new byte[0]);
                case V2Frames.DISCONNECT:
                    v2Authenticated = false;
                    return V2Frames.frame(dst, V2Frames.ACK, new byte[0]);
                default:
                    break;
            }
            if (!v2Authenticated) return V2Frames.nack(dst, V2Frames.WRONG_PASSWORD);
            SimulatedPanel p = panel();
            switch (cmd) {
                case V2Frames.CONNECTION_MODE:
                    return V2Frames.frame(dst, cmd, new byte[]{0x00, (byte) (p.simCard ? 0x02 : 0x01)});
                case V2Frames.ALARM_PANEL_STATUS:
                    return V2Frames.frame(dst, cmd, V2Frames.statusPayload(p, integrador));
                case V2Frames.SYSTEM_ARM_DISARM: {
                    if (pl.length < 2) return V2Frames.nack(dst, V2Frames.INVALID_COMMAND);
                    int part = pl[0] == 0xFF ? -1 : pl[0] - 1;
                    if (p.model == SimulatedPanel.Model.ELC_6012_NET && part == 1) {
                        p.setFence(pl[1] != 0);
                        return armReply(dst, cmd, p, 0);
                    }
                    if (part > 0 && !p.partitionsEnabled) return V2Frames.nack(dst, V2Frames.CENTRAL_NOT_PARTITIONED);
                    SimulatedPanel.Result r;
                    switch (pl[1]) {
                        case 0: r = p.disarm(part); break;
                        case 1: r = p.arm(part, false, false); break;
                        case 2: r = p.arm(part, true, false); break;
                        case 3: r = p.arm(part, false, true); break;
                        default: return V2Frames.nack(dst, V2Frames.INVALID_COMMAND);
                    }
                    if (r == SimulatedPanel.Result.OPEN_ZONES) return V2Frames.nack(dst, V2Frames.OPEN_ZONES);
                    if (r == SimulatedPanel.Result.NO_PARTITION) return V2Frames.nack(dst, V2Frames.NONEXISTENT_PARTITION);
                    return armReply(dst, cmd, p, Math.max(part, 0));
                }
                case V2Frames.PANIC_ALARM:
                    p.panic(pl.length > 0 && pl[0] != 0);
                    return V2Frames.frame(dst, cmd, new byte[0]);
                case V2Frames.TURN_OFF_SIREN:
                    p.sirenOff();
                    return V2Frames.frame(dst, cmd, new byte[0]);
                case V2Frames.BYPASS_ZONE:
                    if (pl.length > 0 && pl[0] == 0xFF) {
                        for (int z = 0; z + 1 < pl.length && z < p.zones.length; z++) p.bypass(z, pl[z + 1] != 0);
                    } else {
                        for (int k = 0; k + 1 < pl.length; k += 2) p.bypass(pl[k], pl[k + 1] != 0);
                    }
                    return V2Frames.frame(dst, cmd, new byte[0]);
                case V2Frames.PGM_ON_OFF:
                    if (pl.length < 2 || p.setPgm(pl[0], pl[1] != 0) != SimulatedPanel.Result.OK) {
                        return V2Frames.nack(dst, V2Frames.INVALID_COMMAND);
                    }
                    return V2Frames.frame(dst, cmd, new byte[]{(byte) pl[0], (byte) pl[1]});
                case V2Frames.PGM_STATUS: {
                    byte[] s = new byte[2];
                    for (int i = 0; i < Math.min(16, p.pgms.length); i++) if (p.pgms[i].on) s[i / 8] |= (byte) (1 << (i % 8));
                    return V2Frames.frame(dst, cmd, s);
                }
                case V2Frames.WIRELESS_DEVICE_SIGNAL_LEVEL: {
                    // [device type, 16 slots]: 0xFF = no PGM in that slot, else its signal level
                    byte[] s = new byte[17];
                    s[0] = (byte) (pl.length > 0 ? pl[0] : 6);
                    for (int i = 0; i < 16; i++) s[i + 1] = (byte) (i < p.pgms.length && p.pgms[i].enabled ? 10 : 0xFF);
                    return V2Frames.frame(dst, cmd, s);
                }
                case V2Frames.ZONES_NAME:
                case V2Frames.USERS_NAME: {
                    // per requested index: [index, 14 characters]
                    byte[] s = new byte[pl.length * 15];
                    for (int k = 0; k < pl.length; k++) {
                        s[k * 15] = (byte) pl[k];
                        String nm = cmd == V2Frames.ZONES_NAME
                                ? (pl[k] < p.zones.length ? p.zones[pl[k]].name : "") : p.userName(pl[k]);
                        V2Frames.name(s, k * 15 + 1, nm);
                    }
                    return V2Frames.frame(dst, cmd, s);
                }
                case V2Frames.PGMS_NAME: {
                    // [count, 14 characters per requested PGM]; [0xFF] asks for all: [0xFF, 14 characters per PGM]
                    boolean all = pl.length == 1 && pl[0] == 0xFF;
                    int n = all ? p.pgms.length : pl.length;
                    byte[] s = new byte[1 + n * 14];
                    s[0] = (byte) (all ? 0xFF : n);
                    for (int k = 0; k < n; k++) {
                        int i = all ? k : pl[k];
                        V2Frames.name(s, 1 + k * 14, i < p.pgms.length ? p.pgms[i].name : "");
                    }
                    return V2Frames.frame(dst, cmd, s);
                }
                case V2Frames.SYNC_USERS_NAME:
                    if (pl.length >= 2) {
                        String nm = new String(toBytes(pl), 2, pl.length - 2, StandardCharsets.UTF_8).trim();
                        p.setUserName(pl[1], nm);
                    }
                    return V2Frames.frame(dst, cmd, new byte[0]);
                case V2Frames.ZONE_PARTITION: {
                    // [0xFF, partition number of each zone (0 = common)]
                    byte[] s = new byte[1 + p.zones.length];
                    s[0] = (byte) 0xFF;
                    for (int i = 0; i < p.zones.length; i++) s[i + 1] = (byte) (p.partitionsEnabled ? p.zones[i].partition : 0);
                    return V2Frames.frame(dst, cmd, s);
                }
                case V2Frames.ZONES_WITH_STAY: {
                    byte[] s = new byte[9];
                    s[0] = (byte) 0xFF;
                    for (int i = 0; i < Math.min(64, p.zones.length); i++) if (p.zones[i].stayZone) s[1 + i / 8] |= (byte) (1 << (i % 8));
                    return V2Frames.frame(dst, cmd, s);
                }
                case V2Frames.GET_MAC:
                    return V2Frames.frame(dst, cmd, p.macBytes());
                case V2Frames.ELETRICFIER_NAMES: {
                    // echo the 4 request bytes, then 16-byte records [index, 14 characters, 0]
                    boolean users = pl.length > 0 && pl[0] == 0x04;
                    int count = users ? 22 : Math.min(8, p.zones.length);
                    byte[] s = new byte[4 + count * 16];
                    for (int k = 0; k < 4 && k < pl.length; k++) s[k] = (byte) pl[k];
                    for (int k = 0; k < count; k++) {
                        s[4 + k * 16] = (byte) k;
                        V2Frames.name(s, 4 + k * 16 + 1, users ? p.userName(k) : p.zones[k].name);
                    }
                    return V2Frames.frame(dst, cmd, s);
                }
                case V2Frames.REQUEST_PICTURE: {
                    if (pl.length < 4) return V2Frames.nack(dst, V2Frames.INVALID_COMMAND);
                    int event = (pl[0] << 8) | pl[1];
                    int number = pl[2];
                    int fragment = pl[3];
                    if (number > 2) return V2Frames.nack(dst, V2Frames.INVALID_PICTURE_INDEX);
                    byte[] pic = p.picture(event, number);
                    int per = 512;
                    int total = (pic.length + per - 1) / per;
                    if (fragment < 1 || fragment > total) return V2Frames.nack(dst, V2Frames.INVALID_FRAGMENT_INDEX);
                    int from = (fragment - 1) * per;
                    int len = Math.min(per, pic.length - from);
                    // [event hi, event lo, picture number, 0, fragment index, fragment count, data...]
                    byte[] s = new byte[6 + len];
                    s[0] = (byte) pl[0];
                    s[1] = (byte) pl[1];
                    s[2] = (byte) number;
                    s[4] = (byte) fragment;
                    s[5] = (byte) total;
                    System.arraycopy(pic, from, s, 6, len);
                    return V2Frames.frame(dst, cmd, s);
                }
                default:
                    return V2Frames.nack(dst, V2Frames.INVALID_COMMAND);
            }
        }

        /** Arm/disarm reply: [partition, flags] with flags bit 0 armed, 1 stay, 2 partition armed, 3 alarm, 4 ready. */
        byte[] armReply(int dst, int cmd, SimulatedPanel p, int part) {
            SimulatedPanel.PartitionState st = p.partition(Math.min(part, p.partitions.length - 1));
            int flags = 0;
            if (st != SimulatedPanel.PartitionState.DISARMED) flags |= 1 | 4;
            if (st == SimulatedPanel.PartitionState.STAY) flags |= 2;
            if (p.inAlarm) flags |= 8;
            flags |= 16;
            return V2Frames.frame(dst, cmd, new byte[]{(byte) (part + 1), (byte) flags});
        }
    }

    private static byte[] toBytes(int[] a) {
        byte[] b = new byte[a.length];
        for (int i = 0; i < a.length; i++) b[i] = (byte) a[i];
        return b;
    }

    // ---- UDP discovery (AMT 8000) -------------------------------------------------------------------

    private void discoveryLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                discovery.receive(in);
                for (SimulatedPanel p : panels()) {
                    if (p.model != SimulatedPanel.Model.AMT_8000 && p.model != SimulatedPanel.Model.AMT_8000_PRO
                            && p.model != SimulatedPanel.Model.AMT_8000_LITE) continue;
                    byte[] out = discoveryReply(p.mac);
                    discovery.send(new DatagramPacket(out, out.length, in.getAddress(), discoveryReplyPort));
                    if (group != null) discovery.send(new DatagramPacket(out, out.length, group, discoveryReplyPort));
                }
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /**
     * [0, 0, 0x33, 0x55, encrypted length (LE), blocks...]: the text (the MAC, 12 hex digits) plus its
     * CRC32, as little-endian 4-byte blocks chained with XOR_SECRET_KEY the way AMTSearcher undoes it.
     */
    static byte[] discoveryReply(String text) {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        int padded = (data.length + 3) / 4 * 4;
        byte[] plain = new byte[padded + 4];
        System.arraycopy(data, 0, plain, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(plain, 0, padded);
        ByteBuffer.wrap(plain, padded, 4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) crc.getValue());
        int blocks = plain.length / 4;
        int[] p = new int[blocks];
        ByteBuffer pb = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < blocks; i++) p[i] = pb.getInt();
        int[] e = new int[blocks];
        e[blocks - 1] = p[blocks - 1] ^ XOR_SECRET_KEY;
        for (int i = blocks - 2; i >= 0; i--) e[i] = p[i] ^ XOR_SECRET_KEY ^ e[i + 1];
        ByteBuffer out = ByteBuffer.allocate(8 + plain.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 0).put((byte) 0).put((byte) 0x33).put((byte) 0x55);
        out.putInt(plain.length);
        for (int v : e) out.putInt(v);
        return out.array();
    }
}
