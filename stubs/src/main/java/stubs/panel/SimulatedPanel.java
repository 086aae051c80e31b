// Stand-in: one simulated alarm panel (or electric-fence energizer) held by PanelServer. It keeps the
// state the apps read and change over the wire: model and firmware, MAC, passwords and users,
// partitions (armed / stay / disarmed), zones (open, bypassed, tamper, alarm memory, names), PGM outputs,
// problems (AC, battery, siren wire, tamper...), electric fence, sensor pictures and a small EEPROM image
// that the ISECNet name and permission reads come from. Written from the apps' protocol and parse classes.
package stubs.panel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimulatedPanel {

    /** Models the apps know, with the model code the status frames carry. */
    public enum Model {
        AMT_2018_E_EG(0x1E, false, 48, 2, 2),
        AMT_2018_E_SMART(0x34, false, 48, 2, 2),
        AMT_1000_SMART(0x36, false, 48, 0, 2),
        AMT_4010(0x41, false, 64, 4, 19),
        AMT_1016_NET(0x61, false, 48, 2, 2),
        ANM_24_NET(0x24, false, 24, 0, 1),
        AMT_8000(0x01, true, 64, 16, 16),
        AMT_8000_PRO(0x8A, true, 64, 16, 16),
        AMT_8000_LITE(0x8B, true, 64, 16, 16),
        ELC_6012_NET(0x35, true, 8, 1, 2);

        public final int code;
        /** Spoken to with the ISECNet V2 frames (AMT 8000 family and the energizer). */
        public final boolean v2;
        public final int zones;
        public final int partitions;
        public final int pgms;

        Model(int code, boolean v2, int zones, int partitions, int pgms) {
            this.code = code;
            this.v2 = v2;
            this.zones = zones;
            this.partitions = partitions;
            this.pgms = pgms;
        }

        /** Name the panel answers to the TCP discovery "model" probe. */
        public String searchName() {
            switch (this) {
                case AMT_4010: return "XEG 4000 Smart5";
                case AMT_1000_SMART: return "AMT 1000 SMART2";
                case ELC_6012_NET: return "5";
                default: return name().replace('_', ' ');
            }
        }
    }

    public enum PartitionState { DISARMED, ARMED, STAY }

    public static class Zone {
        public String name;
        public boolean enabled = true;
        public boolean open;
        public boolean bypassed;
        public boolean tamper;
        public boolean shortCircuit;
        public boolean lowBattery;
        public boolean alarmMemory;
        public boolean stayZone;
        /** 0 = no partition (common zone), k = partition k (1-based). */
        public int partition;
    }

    public static class Pgm {
        public String name;
        public boolean enabled = true;
        public boolean on;
    }

    public static class User {
        public final int id;
        public String name;
        public String password;

        User(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    public final Model model;
    public final String mac;
    public volatile String password;
    /** Remote (installer) password; also accepted for reads. */
    public volatile String remotePassword = "878787";
    /** IP receiver account (4 characters). */
    public volatile String account;
    /** Main CPU firmware: V1 panels send it as one hex byte (0x52 = "5.2"), V2 as three bytes. */
    public volatile int[] firmware;
    /** Firmware of the communication (GPRS/Ethernet) module, sent on the relay connection reply. */
    public volatile String gprsFirmware = "5.0";
    public volatile boolean online = true;
    public volatile boolean simCard;

    public final PartitionState[] partitions;
    public volatile boolean partitionsEnabled;
    public final Zone[] zones;
    public final Pgm[] pgms;
    public final List<User> users = new ArrayList<>();

    // problems
    public volatile boolean acFailure;
    public volatile boolean lowBattery;
    public volatile boolean batteryMissing;
    public volatile boolean batteryShort;
    public volatile boolean auxOverload;
    public volatile boolean sirenWireCut;
    public volatile boolean sirenShortCircuit;
    public volatile boolean phoneLineCut;
    public volatile boolean eventCommFailure;
    public volatile boolean keyboardTamper;
    public volatile boolean keyboardProblem;

    // alarm
    public volatile boolean sirenOn;
    public volatile boolean panic;
    public volatile boolean inAlarm;

    // energizer
    public volatile boolean fenceOn;
    public volatile boolean fenceAlarm;

    /** Picture bytes per "event index / picture number", generated on first request. */
    private final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public SimulatedPanel(Model model, String mac, String password) {
        this.model = model;
        this.mac = normalizeMac(mac);
        this.password = password;
        this.account = this.mac.substring(8);
        this.firmware = model.v2 ? new int[]{2, 1, 4} : new int[]{model == Model.AMT_4010 ? 0x52 : 0x80};
        int np = Math.max(model.partitions, 1);
        partitions = new PartitionState[np];
        Arrays.fill(partitions, PartitionState.DISARMED);
        partitionsEnabled = model.partitions > 1;
        zones = new Zone[model.zones];
        for (int i = 0; i < zones.length; i++) {
            Zone z = new Zone();
            z.name = (model == Model.ELC_6012_NET ? "Setor " : "Zona ") + (i + 1);
            z.enabled = i < 16 || model.zones <= 24;
            z.partition = partitionsEnabled ? (i % 2) + 1 : 0;
            z.stayZone = i % 4 == 3;
            zones[i] = z;
        }
        zones[0].name = "Porta sala";
        zones[1].name = "Janela quarto";
        pgms = new Pgm[model.pgms];
        for (int i = 0; i < pgms.length; i++) {
            Pgm p = new Pgm();
            p.name = (model == Model.ELC_6012_NET ? "Eletrificador " : "PGM ") + (i + 1);
            p.enabled = i < 4 || model.pgms <= 4;
            pgms[i] = p;
        }
        users.add(new User(0, "Mestre", password));
        users.add(new User(1, "Usuario 1", "5678"));
    }

    public static String normalizeMac(String mac) {
        return mac.replace(":", "").replace("-", "").toUpperCase(Locale.ROOT);
    }

    public byte[] macBytes() {
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16);
        return b;
    }

    // ---- observation -------------------------------------------------------------------------

    public synchronized PartitionState partition(int index) {
        return partitions[index];
    }

    public synchronized boolean pgmOn(int index) {
        return pgms[index].on;
    }

    public synchronized boolean isArmed() {
        for (PartitionState p : partitions) if (p != PartitionState.DISARMED) return true;
        return false;
    }

    /** The commands the panel carried out, oldest first (e.g. "ARM 0", "PGM 1 ON"). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void note(String s) {
        log.add(s);
    }

    // ---- passwords ---------------------------------------------------------------------------

    /** Returns the user that owns this password, or null when the panel refuses it. */
    public synchronized User userFor(String pwd) {
        if (pwd == null) return null;
        for (User u : users) if (pwd.equals(u.password)) return u;
        if (pwd.equals(remotePassword)) return users.get(0);
        return null;
    }

    // ---- commands ------------------------------------------------------------------------------

    /** Result codes of the commands, mapped to each protocol's own codes by the frame writers. */
    public enum Result { OK, OPEN_ZONES, NO_PARTITION, NOT_PARTITIONED, INVALID }

    /**
     * Arms partition {@code index} (0-based), or the whole panel when index is -1. Refuses when a zone
     * of it is open and neither bypassed nor (for stay) a stay zone.
     */
    public synchronized Result arm(int index, boolean stay, boolean force) {
        if (index >= partitions.length) return Result.NO_PARTITION;
        if (!force) {
            for (int i = 0; i < zones.length; i++) {
                Zone z = zones[i];
                if (!z.enabled || !z.open || z.bypassed || (stay && z.stayZone)) continue;
                if (index < 0 || !partitionsEnabled || z.partition == 0 || z.partition == index + 1) return Result.OPEN_ZONES;
            }
        }
        PartitionState s = stay ? PartitionState.STAY : PartitionState.ARMED;
        if (index < 0) Arrays.fill(partitions, s);
        else partitions[index] = s;
        note((stay ? "STAY " : "ARM ") + index);
        return Result.OK;
    }

    public synchronized Result disarm(int index) {
        if (index >= partitions.length) return Result.NO_PARTITION;
        if (index < 0) Arrays.fill(partitions, PartitionState.DISARMED);
        else partitions[index] = PartitionState.DISARMED;
        if (!isArmed()) {
            sirenOn = false;
            inAlarm = false;
            panic = false;
            for (Zone z : zones) z.bypassed = false;
        }
        note("DISARM " + index);
        return Result.OK;
    }

    public synchronized Result setPgm(int index, boolean on) {
        if (index < 0 || index >= pgms.length) return Result.INVALID;
        pgms[index].on = on;
        if (model == Model.ELC_6012_NET && index == 0) fenceOn = on;
        note("PGM " + index + (on ? " ON" : " OFF"));
        return Result.OK;
    }

    public synchronized Result bypass(int zone, boolean bypassed) {
        if (zone < 0 || zone >= zones.length) return Result.INVALID;
        zones[zone].bypassed = bypassed;
        note("BYPASS " + zone + (bypassed ? " ON" : " OFF"));
        return Result.OK;
    }

    public synchronized void sirenOff() {
        sirenOn = false;
        inAlarm = false;
        panic = false;
        note("SIREN OFF");
    }

    public synchronized void sirenOn() {
        sirenOn = true;
        note("SIREN ON");
    }

    public synchronized void panic(boolean audible) {
        panic = true;
        inAlarm = true;
        if (audible) sirenOn = true;
        note("PANIC " + (audible ? "AUDIBLE" : "SILENT"));
    }

    public synchronized void setFence(boolean on) {
        fenceOn = on;
        if (pgms.length > 0 && model == Model.ELC_6012_NET) pgms[0].on = on;
        if (!on) fenceAlarm = false;
        note("FENCE " + (on ? "ON" : "OFF"));
    }

    /** A zone opens; when its partition is armed (and it is not bypassed or a stay zone in stay), the panel fires. */
    public synchronized void violate(int zone) {
        Zone z = zones[zone];
        z.open = true;
        if (z.bypassed) return;
        int p = partitionsEnabled && z.partition > 0 ? z.partition - 1 : -1;
        boolean armed = p < 0 ? isArmed() : partitions[p] != PartitionState.DISARMED;
        boolean stayOnly = p < 0 ? allStay() : partitions[p] == PartitionState.STAY;
        if (armed && !(stayOnly && z.stayZone)) {
            z.alarmMemory = true;
            inAlarm = true;
            sirenOn = true;
        }
        note("ZONE " + zone + " OPEN");
    }

    private boolean allStay() {
        for (PartitionState s : partitions) if (s != PartitionState.STAY) return false;
        return true;
    }

    public synchronized void setUserName(int id, String name) {
        for (User u : users) {
            if (u.id == id) {
                u.name = name;
                return;
            }
        }
        users.add(new User(id, name, null));
    }

    public synchronized String userName(int id) {
        for (User u : users) if (u.id == id) return u.name;
        return "";
    }

    /** Picture {@code number} of event {@code eventIndex}: a small JPEG generated once and kept. */
    public synchronized byte[] picture(int eventIndex, int number) {
        return pictures.computeIfAbsent(eventIndex + "/" + number, k -> TinyJpeg.make(eventIndex, number, mac));
    }

    // ---- EEPROM image (ISECNet "get EEPROM bytes") ------------------------------------------------

    /**
     * Builds the EEPROM the ISECNet reads come from. Addresses follow the apps' readers: user partition
     * access at 0xC0, user zone access at 0x100 (zone flags from +65), zone names at 0x800 and user
     * names at 0xC00, both as 16-byte records starting one byte into each 128-byte page.
     */
    public synchronized byte[] eeprom() {
        byte[] m = new byte[0x1000];
        m[0xC0] = 0; // user number 0 = master: every partition
        Arrays.fill(m, 0xC1, 0xC1 + 32, (byte) 0xFF);
        m[0x100] = 0;
        for (int i = 0; i < zones.length; i++) {
            if (zones[i].partition == 1) m[0x101 + i / 8] |= (byte) (1 << (i % 8));
            if (zones[i].partition == 2) m[0x109 + i / 8] |= (byte) (1 << (i % 8));
            if (zones[i].partition == 3) m[0x111 + i / 8] |= (byte) (1 << (i % 8));
            if (zones[i].partition == 4) m[0x119 + i / 8] |= (byte) (1 << (i % 8));
            if (zones[i].enabled) m[0x141 + i / 8] |= (byte) (1 << (i % 8));
        }
        for (int i = 0; i < zones.length; i++) putRecord(m, 0x800, i, zones[i].name);
        for (User u : users) if (u.id < 64) putRecord(m, 0xC00, u.id, u.name);
        return m;
    }

    private static void putRecord(byte[] m, int base, int index, String name) {
        int at = base + (index / 8) * 128 + 1 + (index % 8) * 16;
        if (at + 16 > m.length) return;
        Arrays.fill(m, at, at + 16, (byte) ' ');
        byte[] b = name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, m, at, Math.min(14, b.length));
    }

    @Override
    public String toString() {
        return model + " " + mac;
    }
}
