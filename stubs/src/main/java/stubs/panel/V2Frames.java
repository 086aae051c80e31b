// Stand-in helper: the ISECNet V2 (AMT 8000 family, ELC 6012 NET energizer) frames of a simulated panel,
// laid out where the apps' parsers read them (Guardian ISECNetV2Protocol / ISECNetV2ServerProtocol /
// ISECNetV2ParseHelper, Integrador AMT8000Protocol / AMT8000ServerProtocol / AMT8000ParseHelper).
// Frame: [dst hi, dst lo, src hi, src lo, size hi, size lo, cmd hi, cmd lo, payload..., checksum] where size
// counts the command and payload bytes.
package stubs.panel;

import java.util.Calendar;

final class V2Frames {
    private V2Frames() {
    }

    static final int ACK = 0xF0FE;
    static final int NACK = 0xF0FD;

    static final int CONNECT = 0x30F6;
    static final int APP_CONNECT = 0xFFF1;
    static final int AUTHORIZE = 0xF0F0;
    static final int KEEP_ALIVE = 0xF0F7;
    static final int DISCONNECT = 0xF0F1;
    static final int SYSTEM_ARM_DISARM = 0x401E;
    static final int ALARM_PANEL_STATUS = 0x0B4A;
    static final int PANIC_ALARM = 0x401A;
    static final int TURN_OFF_SIREN = 0x4019;
    static final int BYPASS_ZONE = 0x401F;
    static final int REQUEST_PICTURE = 0x0BB0;
    static final int ZONES_NAME = 0x33E0;
    static final int USERS_NAME = 0x32E0;
    static final int SYNC_USERS_NAME = 0x21F1;
    static final int CONNECTION_MODE = 0x0B71;
    static final int PGM_STATUS = 0x0B70;
    static final int WIRELESS_DEVICE_SIGNAL_LEVEL = 0x0B73;
    static final int PGM_ON_OFF = 0x45AF;
    static final int PGMS_NAME = 0x35E0;
    static final int ZONE_PARTITION = 0x3A10;
    static final int ZONES_WITH_STAY = 0x3A20;
    static final int GET_MAC = 0x3FAA;
    static final int ELETRICFIER_NAMES = 0x3F12;

    // error codes (payload byte 8 of a NACK)
    static final int WRONG_PASSWORD = 0x19;
    static final int NONEXISTENT_PARTITION = 0x1A;
    static final int CENTRAL_NOT_PARTITIONED = 0x26;
    static final int OPEN_ZONES = 0x27;
    static final int INVALID_PICTURE_INDEX = 0x24;
    static final int INVALID_FRAGMENT_INDEX = 0x25;
    static final int INVALID_COMMAND = 0xFE;

    /** Status payload length: covers every offset read, up to the energizer permission byte 148. */
    static final int STATUS_PAYLOAD = 150;

    static byte[] frame(int dst, int cmd, byte[] payload) {
        int size = payload.length + 2;
        byte[] f = new byte[payload.length + 9];
        f[0] = (byte) (dst >> 8);
        f[1] = (byte) dst;
        f[2] = 0;
        f[3] = 0;
        f[4] = (byte) (size >> 8);
        f[5] = (byte) size;
        f[6] = (byte) (cmd >> 8);
        f[7] = (byte) cmd;
        System.arraycopy(payload, 0, f, 8, payload.length);
        f[f.length - 1] = (byte) IsecFrames.checksum(f, 0, f.length - 1);
        return f;
    }

    static byte[] nack(int dst, int error) {
        return frame(dst, NACK, new byte[]{(byte) error});
    }

    /** Decodes a frame in place when it is XOR-encrypted (first two bytes equal and non-zero). Returns null when it is no V2 frame. */
    static int[] decode(byte[] raw, int n) {
        if (n < 9) return null;
        int key = 0;
        if ((raw[0] & 0xFF) == (raw[1] & 0xFF) && raw[0] != 0) key = raw[0] & 0xFF;
        int[] b = new int[n];
        for (int i = 0; i < n; i++) b[i] = (raw[i] & 0xFF) ^ key;
        if (b[0] != 0 || b[1] != 0) return null;
        int size = (b[4] << 8) | b[5];
        if (size + 7 != n) return null;
        int s = 0;
        for (int i = 0; i < n - 1; i++) s ^= b[i];
        if (((s ^ 0xFF) & 0xFF) != b[n - 1]) return null;
        return b;
    }

    private static void bit(byte[] p, int at, int index, boolean on) {
        if (on) p[at + index / 8] |= (byte) (1 << (index % 8));
    }

    private static int partitionByte(SimulatedPanel.PartitionState s, boolean alarm) {
        int b = 0;
        if (s != SimulatedPanel.PartitionState.DISARMED) b |= 1 | 0x80;
        if (s == SimulatedPanel.PartitionState.STAY) b |= 2;
        if (alarm && s != SimulatedPanel.PartitionState.DISARMED) b |= 4;
        return b;
    }

    /**
     * 0x0B4A status payload. Offsets read the same by both apps: model 0, firmware 1..3, partitions-on
     * bit 4 of byte 4, partition permissions 8..9, general state 20 (bits 5+6 armed, bit 5 partial,
     * bit 7 stay), partition status 21.. (bit 0 armed, bit 1 stay, bit 2 alarm, bit 7 armed), time
     * 64..69 (day, month, year, hour, minute, second), general troubles 71..72, PGMs on 137..138. Where
     * the two apps give a byte range different meanings, {@code integrador} picks Integrador's.
     */
    static byte[] statusPayload(SimulatedPanel p, boolean integrador) {
        synchronized (p) {
            byte[] s = new byte[STATUS_PAYLOAD];
            s[0] = (byte) p.model.code;
            s[1] = (byte) p.firmware[0];
            s[2] = (byte) p.firmware[1];
            s[3] = (byte) p.firmware[2];
            if (p.partitionsEnabled) s[4] |= 0x10;
            boolean energizer = p.model == SimulatedPanel.Model.ELC_6012_NET;
            for (int i = 0; i < Math.min(16, p.partitions.length); i++) bit(s, 8, i, true);
            int armed = 0, stay = 0;
            for (SimulatedPanel.PartitionState st : p.partitions) {
                if (st != SimulatedPanel.PartitionState.DISARMED) armed++;
                if (st == SimulatedPanel.PartitionState.STAY) stay++;
            }
            int general = 0;
            if (armed == p.partitions.length) general = 0x60;
            else if (armed > 0) general = 0x20;
            if (stay > 0) general |= 0x80;
            s[20] = (byte) general;
            if (energizer) {
                // 7: bits 1-2 partition access, 3 panic, 4-5 two electric outputs, 6 PAU access
                s[7] = (byte) (0x02 | 0x04 | 0x08 | 0x10 | 0x20 | 0x40);
                s[10] = 0;
                for (int i = 0; i < p.zones.length; i++) bit(s, 10, i, p.zones[i].stayZone);
                s[12] = (byte) 0xFF;
                s[22] = (byte) ((p.fenceOn ? 1 : 0) | (p.fenceAlarm ? 4 : 0));
                SimulatedPanel.PartitionState st = p.partitions[0];
                s[23] = (byte) ((st != SimulatedPanel.PartitionState.DISARMED ? 1 : 0)
                        | (st == SimulatedPanel.PartitionState.STAY ? 2 : 0) | (p.inAlarm ? 4 : 0));
                s[70] = (byte) (p.panic ? 1 : 0);
                s[148] = 3;
            } else {
                s[21] = (byte) partitionByte(p.partitions[0], p.inAlarm);
                for (int i = 0; i < Math.min(16, p.partitions.length); i++) {
                    if (integrador) s[21 + i] = (byte) partitionByte(p.partitions[i], p.inAlarm);
                    else s[22 + i] = (byte) partitionByte(p.partitions[i], p.inAlarm);
                }
            }
            for (int i = 0; i < Math.min(64, p.zones.length); i++) {
                SimulatedPanel.Zone z = p.zones[i];
                bit(s, 12, i, integrador ? z.open : z.enabled);
                bit(s, 38, i, integrador ? (z.enabled && !z.open) : z.open);
                bit(s, 46, i, integrador ? z.tamper : z.enabled);
                bit(s, 54, i, integrador ? z.alarmMemory : z.bypassed);
                bit(s, 73, i, integrador && z.lowBattery);
                bit(s, 89, i, z.tamper);
                bit(s, 105, i, integrador ? (z.alarmMemory && p.inAlarm) : z.lowBattery);
            }
            if (energizer) {
                s[12] = (byte) 0xFF;
                s[10] = 0;
                for (int i = 0; i < p.zones.length; i++) bit(s, 10, i, p.zones[i].stayZone);
            }
            Calendar c = Calendar.getInstance();
            s[64] = (byte) c.get(Calendar.DAY_OF_MONTH);
            s[65] = (byte) (c.get(Calendar.MONTH) + 1);
            s[66] = (byte) (c.get(Calendar.YEAR) - 2000);
            s[67] = (byte) c.get(Calendar.HOUR);
            s[68] = (byte) c.get(Calendar.MINUTE);
            s[69] = (byte) c.get(Calendar.SECOND);
            int troubles = 0;
            if (p.acFailure) troubles |= 1;
            if (p.lowBattery) troubles |= 2;
            if (p.batteryMissing) troubles |= 4;
            if (p.batteryShort) troubles |= 8;
            if (p.phoneLineCut) troubles |= 16;
            if (p.eventCommFailure) troubles |= 32;
            if (p.keyboardTamper) troubles |= 64;
            s[71] = (byte) troubles;
            s[72] = (byte) (p.panic ? 1 : 0);
            for (int i = 0; i < Math.min(16, p.pgms.length); i++) {
                bit(s, 119, i, integrador && p.pgms[i].enabled);
                bit(s, 137, i, p.pgms[i].on);
            }
            return s;
        }
    }

    /** 14 characters of a name, space padded. */
    static void name(byte[] out, int at, String name) {
        for (int i = 0; i < 14; i++) {
            char ch = name != null && i < name.length() ? name.charAt(i) : ' ';
            out[at + i] = (byte) (ch < 0x100 ? ch : '?');
        }
    }
}
