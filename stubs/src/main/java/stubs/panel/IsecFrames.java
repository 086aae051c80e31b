// Stand-in helper: the ISECNet (first generation) replies of a simulated panel, byte for byte where the
// apps' parsers read them (Guardian ISECNetParserHelper / ISECNetProtocol, Integrador ParseHelper /
// AMT4010ParseHelper / IPReceiverProtocol). Every reply is [length, 0xE9, data..., checksum], the data
// starting at index 2; a one-byte result code sits at index 2 (0xFE success, 0xE1 wrong password...).
package stubs.panel;

import java.util.Calendar;

final class IsecFrames {
    private IsecFrames() {
    }

    static final int SUCCESS = 0xFE;
    static final int INVALID_PACKAGE = 0xE0;
    static final int INCORRECT_PASSWORD = 0xE1;
    static final int INVALID_COMMAND = 0xE2;
    static final int NOT_PARTITIONED = 0xE3;
    static final int OPEN_ZONES = 0xE4;

    /** XOR of every byte, then inverted (the apps' checkSum()). */
    static int checksum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s ^= b[i] & 0xFF;
        return (s ^ 0xFF) & 0xFF;
    }

    /** Wraps data bytes (index 2 onwards) as [len, 0xE9, data, ck]. */
    static byte[] frame(byte[] data) {
        byte[] f = new byte[data.length + 3];
        f[0] = (byte) (data.length + 1);
        f[1] = (byte) 0xE9;
        System.arraycopy(data, 0, f, 2, data.length);
        f[f.length - 1] = (byte) checksum(f, 0, f.length - 1);
        return f;
    }

    static byte[] code(int code) {
        return frame(new byte[]{(byte) code});
    }

    private static void bit(byte[] f, int byteIndex, int bit, boolean on) {
        if (on) f[byteIndex + bit / 8] |= (byte) (1 << (bit % 8));
    }

    private static void time(byte[] f, int at) {
        Calendar c = Calendar.getInstance();
        f[at] = (byte) c.get(Calendar.HOUR_OF_DAY);
        f[at + 1] = (byte) c.get(Calendar.MINUTE);
        f[at + 2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        f[at + 3] = (byte) (c.get(Calendar.MONTH) + 1);
        f[at + 4] = (byte) (c.get(Calendar.YEAR) - 2000);
    }

    private static int powerByte(SimulatedPanel p) {
        int b = 0;
        if (p.acFailure) b |= 1;
        if (p.lowBattery) b |= 2;
        if (p.batteryMissing) b |= 4;
        if (p.batteryShort) b |= 8;
        if (p.auxOverload) b |= 16;
        return b;
    }

    private static int malfunctionByte(SimulatedPanel p) {
        int b = 0;
        if (p.sirenWireCut) b |= 1;
        if (p.sirenShortCircuit) b |= 2;
        if (p.phoneLineCut) b |= 4;
        if (p.eventCommFailure) b |= 8;
        return b;
    }

    private static int usageByte(SimulatedPanel p) {
        int b = 0;
        if (p.isArmed()) b |= 0x08;
        if (p.inAlarm) b |= 0x04;
        if (p.sirenOn) b |= 0x02;
        if (p.acFailure || p.lowBattery || p.sirenWireCut || p.phoneLineCut) b |= 0x10;
        return b;
    }

    /**
     * Output byte: bit 6 = PGM 1, bit 5 = PGM 2, bit 4 = PGM 3 (AMT 4010), siren at bit 3 on the
     * AMT 4010 and bit 2 on the others.
     */
    private static int outputByte(SimulatedPanel p) {
        int b = 0;
        if (p.pgms.length > 0 && p.pgms[0].on) b |= 1 << 6;
        if (p.pgms.length > 1 && p.pgms[1].on) b |= 1 << 5;
        if (p.pgms.length > 2 && p.pgms[2].on) b |= 1 << 4;
        if (p.sirenOn) b |= p.model == SimulatedPanel.Model.AMT_4010 ? 1 << 3 : 1 << 2;
        return b;
    }

    private static int partitionsByte(SimulatedPanel p, boolean withStay) {
        int b = 0;
        for (int i = 0; i < Math.min(2, p.partitions.length); i++) {
            if (p.partitions[i] != SimulatedPanel.PartitionState.DISARMED) b |= 1 << i;
            if (withStay && p.partitions[i] == SimulatedPanel.PartitionState.STAY) b |= 1 << (i + 4);
        }
        if (p.partitions.length == 1 && p.partitions[0] != SimulatedPanel.PartitionState.DISARMED) {
            // ANM: bit 0 armed, bit 1 stay; whole-panel panels report both partitions armed.
            b = p.model == SimulatedPanel.Model.ANM_24_NET
                    ? (p.partitions[0] == SimulatedPanel.PartitionState.STAY ? 2 : 1) : 3;
        }
        return b;
    }

    /**
     * 0x5A partial status, 46 bytes: zones 2..7 (Guardian: alarm memory; Integrador: open), 8..13
     * (Guardian: open; Integrador: tamper), bypass 14..19, model 20, firmware 21, partitions on 22,
     * armed partitions 23, usage 24, time 25..29, power 30, keyboards 31, battery 32, keyboard tamper 33,
     * malfunctions 34, zone tamper 35..36, short circuit 37..38, outputs 39, low battery zones 40..44.
     */
    static byte[] partialStatus(SimulatedPanel p, boolean integrador) {
        synchronized (p) {
            byte[] f = new byte[46];
            f[0] = 44;
            f[1] = (byte) 0xE9;
            for (int i = 0; i < Math.min(48, p.zones.length); i++) {
                SimulatedPanel.Zone z = p.zones[i];
                bit(f, 2, i, integrador ? z.open : z.alarmMemory);
                bit(f, 8, i, integrador ? z.tamper : z.open);
                bit(f, 14, i, z.bypassed);
                if (i < 16) bit(f, 35, i, z.tamper);
                if (i < 16) bit(f, 37, i, z.shortCircuit);
                if (i < 40) bit(f, 40, i, integrador ? z.alarmMemory : z.lowBattery);
            }
            f[20] = (byte) p.model.code;
            f[21] = (byte) p.firmware[0];
            f[22] = (byte) (p.partitionsEnabled ? 1 : 0);
            f[23] = (byte) partitionsByte(p, false);
            f[24] = (byte) usageByte(p);
            time(f, 25);
            f[30] = (byte) powerByte(p);
            f[31] = (byte) (p.keyboardProblem ? 1 : 0);
            f[32] = (byte) (p.lowBattery ? 3 : 15);
            f[33] = (byte) (p.keyboardTamper ? 0x10 : 0);
            f[34] = (byte) malfunctionByte(p);
            f[39] = (byte) outputByte(p);
            f[45] = (byte) checksum(f, 0, 45);
            return f;
        }
    }

    /**
     * 0x5B complete status, 57 bytes (AMT 4010 layout): alarm memory 2..9, open 10..17, bypass 18..25,
     * model 26, firmware 27, partitions on 28, partitions 29..30 (armed bits 0-1 of each byte, stay bits
     * 4-5), usage 31, time 32..36, power 37, keyboards 38, expanders 39..40, battery 42, keyboard tamper
     * 43, malfunctions 44, zone tamper 45, short circuit 46, outputs 47, low battery 48..53, PGM 4..19 at
     * 54..55. Integrador's AMT 4010 reader takes 2..9 as bypassed, 10..17 as trouble (tamper), 18..25 as
     * open and 48..53 as alarm memory: {@code integrador} writes them that way.
     */
    static byte[] completeStatus(SimulatedPanel p, boolean integrador) {
        synchronized (p) {
            byte[] f = new byte[57];
            f[0] = 55;
            f[1] = (byte) 0xE9;
            for (int i = 0; i < Math.min(64, p.zones.length); i++) {
                SimulatedPanel.Zone z = p.zones[i];
                bit(f, 2, i, integrador ? z.bypassed : z.alarmMemory);
                bit(f, 10, i, integrador ? z.tamper : z.open);
                bit(f, 18, i, integrador ? z.open : z.bypassed);
                if (i < 8) bit(f, 45, i, z.tamper);
                if (i < 8) bit(f, 46, i, z.shortCircuit);
                if (i < 48) bit(f, 48, i, integrador ? z.alarmMemory : z.lowBattery);
            }
            f[26] = (byte) p.model.code;
            f[27] = (byte) p.firmware[0];
            f[28] = (byte) (p.partitionsEnabled ? 1 : 0);
            for (int i = 0; i < Math.min(4, p.partitions.length); i++) {
                int at = 29 + i / 2;
                if (p.partitions[i] != SimulatedPanel.PartitionState.DISARMED) f[at] |= (byte) (1 << (i % 2));
                if (p.partitions[i] == SimulatedPanel.PartitionState.STAY) f[at] |= (byte) (1 << (i % 2 + 4));
            }
            if (p.partitions.length == 1 && p.partitions[0] != SimulatedPanel.PartitionState.DISARMED) f[29] = 3;
            f[31] = (byte) usageByte(p);
            time(f, 32);
            f[37] = (byte) powerByte(p);
            f[38] = (byte) (p.keyboardProblem ? 1 : 0);
            f[42] = (byte) (p.lowBattery ? 3 : 15);
            f[43] = (byte) (p.keyboardTamper ? 0x10 : 0);
            f[44] = (byte) malfunctionByte(p);
            f[47] = (byte) outputByte(p);
            for (int i = 3; i < Math.min(19, p.pgms.length); i++) bit(f, 54, i - 3, p.pgms[i].on);
            f[56] = (byte) checksum(f, 0, 56);
            return f;
        }
    }

    /**
     * 0x5D complete info, 98 bytes: the partial-status header (2..39), zones present 40..45, zones of
     * partition 1 46..51, of partition 2 52..57, stay zones 58..63, zone tamper 70..75, short circuit
     * 76..81, low battery 82..87, stay partitions 94, partition access 95, PGM access 96.
     */
    static byte[] completeInfo(SimulatedPanel p) {
        synchronized (p) {
            byte[] partial = partialStatus(p, false);
            byte[] f = new byte[98];
            System.arraycopy(partial, 0, f, 0, 40);
            f[0] = 96;
            for (int i = 0; i < Math.min(48, p.zones.length); i++) {
                SimulatedPanel.Zone z = p.zones[i];
                bit(f, 40, i, z.enabled);
                bit(f, 46, i, z.enabled && z.partition == 1);
                bit(f, 52, i, z.enabled && z.partition == 2);
                bit(f, 58, i, z.stayZone);
                bit(f, 70, i, z.tamper);
                bit(f, 76, i, z.shortCircuit);
                bit(f, 82, i, z.lowBattery);
            }
            for (int i = 0; i < Math.min(2, p.partitions.length); i++) {
                if (p.partitions[i] == SimulatedPanel.PartitionState.STAY) f[94] |= (byte) (1 << i);
            }
            f[95] = 3;
            f[96] = 3;
            f[97] = (byte) checksum(f, 0, 97);
            return f;
        }
    }

    /** 0x5C EEPROM read: [len, 0xE9, bytes at address..., ck]. */
    static byte[] eeprom(SimulatedPanel p, int address, int count) {
        byte[] m = p.eeprom();
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            int a = address + i;
            data[i] = a >= 0 && a < m.length ? m[a] : 0;
        }
        return frame(data);
    }
}
