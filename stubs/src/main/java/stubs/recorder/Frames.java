// Stand-in for a recorder's stream format: the bytes the simulated devices send for live and
// playback video, and that recordings (.dav) hold. Each frame is "SMF1", channel (int), device time
// in ms (long), picture length (int), then a JPEG picture; all big-endian.
package stubs.recorder;

import com.company.NetSDK.CFG_VIDEO_FORMAT;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class Frames {

    private static final int MAGIC = 0x534D4631; // "SMF1"
    private static final int HEADER = 4 + 4 + 8 + 4;

    public static final class Frame {
        public final int channel;
        public final long time;
        public final byte[] jpeg;
        public final byte[] raw;

        Frame(int channel, long time, byte[] jpeg, byte[] raw) {
            this.channel = channel;
            this.time = time;
            this.jpeg = jpeg;
            this.raw = raw;
        }
    }

    private Frames() {
    }

    public static byte[] encode(int channel, long time, byte[] jpeg) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(jpeg.length + HEADER);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeInt(channel);
            out.writeLong(time);
            out.writeInt(jpeg.length);
            out.write(jpeg);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The frame a device's channel sends at a moment, in the main (true) or extra stream format. */
    public static byte[] capture(Device device, int channel, long time, boolean main) {
        Device.Channel ch = device.channel(channel);
        String name;
        CFG_VIDEO_FORMAT format;
        com.company.NetSDK.AV_CFG_ChannelVideoColor color;
        synchronized (device) {
            name = ch != null ? ch.name : "CH" + (channel + 1);
            format = ch == null ? null : (main ? ch.encode.stuMainStream[0] : ch.encode.stuExtraStream[0]).stuVideoFormat;
            color = ch != null ? ch.color : null;
        }
        int[] size = Picture.size(format);
        return encode(channel, time, Picture.jpeg(Picture.render(channel, name, time, size[0], size[1], color)));
    }

    /** Splits a byte stream into frames; bytes of an unfinished frame wait for the next feed. */
    public static final class Parser {
        private byte[] buf = new byte[0];
        private int len;

        public synchronized List<Frame> feed(byte[] data, int off, int count) {
            if (len + count > buf.length) {
                byte[] n = new byte[Math.max(buf.length * 2, len + count)];
                System.arraycopy(buf, 0, n, 0, len);
                buf = n;
            }
            System.arraycopy(data, off, buf, len, count);
            len += count;
            List<Frame> frames = new ArrayList<>();
            int pos = 0;
            while (len - pos >= HEADER) {
                ByteBuffer bb = ByteBuffer.wrap(buf, pos, len - pos);
                if (bb.getInt() != MAGIC) {
                    pos++; // resynchronise on the next magic
                    continue;
                }
                int channel = bb.getInt();
                long time = bb.getLong();
                int size = bb.getInt();
                if (size < 0 || size > 64 * 1024 * 1024) {
                    pos++;
                    continue;
                }
                if (len - pos < HEADER + size) break;
                byte[] jpeg = new byte[size];
                System.arraycopy(buf, pos + HEADER, jpeg, 0, size);
                byte[] raw = new byte[HEADER + size];
                System.arraycopy(buf, pos, raw, 0, raw.length);
                frames.add(new Frame(channel, time, jpeg, raw));
                pos += HEADER + size;
            }
            System.arraycopy(buf, pos, buf, 0, len - pos);
            len -= pos;
            return frames;
        }

        public synchronized void reset() {
            len = 0;
        }
    }
}
