// Stand-in for a recorder's storage index: the recordings and analytics events a simulated device
// holds. The device records each channel with a camera continuously from recordingsSince up to its
// current time, in one-hour files, except 03:00-03:30 every day; event recordings (motion, alarm,
// IVS), smart-motion, face detection and face recognition events recur at fixed periods per channel.
package stubs.recorder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class Recordings {

    public static final int GENERAL = 0;
    public static final int ALARM = 1;
    public static final int MOTION = 2;
    public static final int IVS = 5;

    private static final long MIN = 60_000L;
    private static final long HOUR = 60 * MIN;

    /** A recording or an event: [start, end) in device time. */
    public static final class Item {
        public final int channel;
        public final long start;
        public final long end;
        public final int type;
        /** Position of the event in its series (picks rule, object and person). */
        public final long seq;

        Item(int channel, long start, long end, int type, long seq) {
            this.channel = channel;
            this.start = start;
            this.end = end;
            this.type = type;
            this.seq = seq;
        }
    }

    private Recordings() {
    }

    /** Recordings of a channel overlapping [from, to), sorted by start. */
    public static List<Item> files(Device device, int channel, long from, long to) {
        List<Item> out = new ArrayList<>();
        Device.Channel ch = device.channel(channel);
        if (ch == null || !ch.hasCamera()) return out;
        long since = device.recordingsSince;
        long now = device.now();
        long lo = Math.max(from, since);
        long hi = Math.min(to, now);
        if (lo >= hi) return out;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lo);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        for (long h = cal.getTimeInMillis(); h < hi; h += HOUR) {
            cal.setTimeInMillis(h);
            long start = cal.get(Calendar.HOUR_OF_DAY) == 3 ? h + 30 * MIN : h;
            long s = Math.max(start, since);
            long e = Math.min(h + HOUR, now);
            if (s < e && e > lo && s < hi) out.add(new Item(channel, s, e, GENERAL, h / HOUR));
        }
        out.addAll(periodic(device, channel, lo, hi, MOTION, 40 * MIN, (7L * channel) * MIN, 90_000L));
        out.addAll(periodic(device, channel, lo, hi, ALARM, 6 * HOUR, HOUR + 10L * channel * MIN, MIN));
        out.addAll(periodic(device, channel, lo, hi, IVS, 3 * HOUR, 2 * HOUR + 5L * channel * MIN, 30_000L));
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    /** True when some recording of the channel overlaps [from, to). */
    public static boolean any(Device device, int channel, long from, long to) {
        for (Item i : files(device, channel, from, to)) if (i.type == GENERAL) return true;
        return false;
    }

    /** Smart motion events (people or vehicle) of one channel, or all channels when channel < 0. */
    public static List<Item> smd(Device device, int channel, long from, long to) {
        return series(device, channel, from, to, 25 * MIN, 3 * MIN, 40_000L);
    }

    public static List<Item> faceDetections(Device device, int channel, long from, long to) {
        return series(device, channel, from, to, 4 * HOUR, 35 * MIN, 5_000L);
    }

    public static List<Item> faceRecognitions(Device device, int channel, long from, long to) {
        return series(device, channel, from, to, 5 * HOUR, 50 * MIN, 5_000L);
    }

    /** IVS events (the IVS recordings) of one channel, or all channels when channel < 0. */
    public static List<Item> ivs(Device device, int channel, long from, long to) {
        List<Item> out = new ArrayList<>();
        for (Device.Channel ch : device.channels) {
            if (channel >= 0 && ch.index != channel) continue;
            for (Item i : files(device, ch.index, from, to)) if (i.type == IVS) out.add(i);
        }
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    private static List<Item> series(Device device, int channel, long from, long to, long period, long offset, long duration) {
        List<Item> out = new ArrayList<>();
        long lo = Math.max(from, device.recordingsSince);
        long hi = Math.min(to, device.now());
        for (Device.Channel ch : device.channels) {
            if (channel >= 0 && ch.index != channel) continue;
            if (!ch.hasCamera()) continue;
            out.addAll(periodic(device, ch.index, lo, hi, -1, period, offset + ch.index * 2 * MIN, duration));
        }
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    private static List<Item> periodic(Device device, int channel, long lo, long hi, int type, long period, long offset, long duration) {
        List<Item> out = new ArrayList<>();
        if (lo >= hi) return out;
        long k = Math.floorDiv(lo - offset - duration, period);
        for (long s = k * period + offset; s < hi; s += period) {
            long e = s + duration;
            if (e > lo && s >= device.recordingsSince && e <= device.now()) out.add(new Item(channel, s, e, type, s / period));
        }
        return out;
    }
}
