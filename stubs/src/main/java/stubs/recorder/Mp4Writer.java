// Stand-in for the vendor's stream converter back end: writes frames of the simulated stream
// format into an MP4 file (one Motion-JPEG video track, millisecond timescale), box by box.
package stubs.recorder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class Mp4Writer {

    private Mp4Writer() {
    }

    public static void write(List<Frames.Frame> frames, int width, int height, File file) throws IOException {
        int n = frames.size();
        long[] deltas = new long[n];
        for (int i = 0; i < n; i++) {
            // Each frame lasts until the next frame's time. The last frame repeats the previous
            // duration, and a single frame gets 500 ms. For example, times 0, 40, 100 give 40, 60,
            // 60, and any gap below 1 ms is raised to 1.
            long d = i + 1 < n ? frames.get(i + 1).time - frames.get(i).time : (i > 0 ? deltas[i - 1] : 500);
            deltas[i] = Math.max(1, Math.min(d, Integer.MAX_VALUE));
        }
        long duration = 0;
        for (long d : deltas) duration += d;

        byte[] ftyp = box("ftyp", out -> {
            out.writeBytes("isom");
            out.writeInt(0x200);
            out.writeBytes("isomiso2mp41");
        });
        long mdatPayload = 0;
        for (Frames.Frame f : frames) mdatPayload += f.jpeg.length;
        // All samples form one chunk that starts right after ftyp and the 8-byte mdat header,
        // because moov is written after the media data.
        long chunkOffset = ftyp.length + 8;
        final long total = duration;

        byte[] moov = box("moov", moovOut -> {
            moovOut.write(full("mvhd", 0, 0, o -> {
                o.writeInt(0);
                o.writeInt(0);
                o.writeInt(1000);
                o.writeInt((int) total);
                o.writeInt(0x00010000);
                o.writeShort(0x0100);
                o.write(new byte[10]);
                matrix(o);
                o.write(new byte[24]);
                o.writeInt(2);
            }));
            moovOut.write(box("trak", trak -> {
                trak.write(full("tkhd", 0, 3, o -> {
                    o.writeInt(0);
                    o.writeInt(0);
                    o.writeInt(1);
                    o.writeInt(0);
                    o.writeInt((int) total);
                    o.write(new byte[8]);
                    o.writeShort(0);
                    o.writeShort(0);
                    o.writeShort(0);
                    o.writeShort(0);
                    matrix(o);
                    o.writeInt(width << 16);
                    o.writeInt(height << 16);
                }));
                trak.write(box("mdia", mdia -> {
                    mdia.write(full("mdhd", 0, 0, o -> {
                        o.writeInt(0);
                        o.writeInt(0);
                        o.writeInt(1000);
                        o.writeInt((int) total);
                        o.writeShort(0x55C4); // "und"
                        o.writeShort(0);
                    }));
                    mdia.write(full("hdlr", 0, 0, o -> {
                        o.writeInt(0);
                        o.writeBytes("vide");
                        o.write(new byte[12]);
                        o.write("VideoHandler\0".getBytes(StandardCharsets.US_ASCII));
                    }));
                    mdia.write(box("minf", minf -> {
                        minf.write(full("vmhd", 0, 1, o -> o.write(new byte[8])));
                        minf.write(box("dinf", dinf -> dinf.write(full("dref", 0, 0, o -> {
                            o.writeInt(1);
                            o.write(full("url ", 0, 1, u -> {
                            }));
                        }))));
                        minf.write(box("stbl", stbl -> {
                            stbl.write(full("stsd", 0, 0, o -> {
                                o.writeInt(1);
                                // Only one Motion-JPEG video track is written, with each frame's
                                // JPEG as one sample; there is no audio track.
                                o.write(box("jpeg", e -> {
                                    e.write(new byte[6]);
                                    e.writeShort(1);
                                    e.write(new byte[16]);
                                    e.writeShort(width);
                                    e.writeShort(height);
                                    e.writeInt(0x00480000);
                                    e.writeInt(0x00480000);
                                    e.writeInt(0);
                                    e.writeShort(1);
                                    byte[] compressor = new byte[32];
                                    byte[] label = "Photo - JPEG".getBytes(StandardCharsets.US_ASCII);
                                    compressor[0] = (byte) label.length;
                                    System.arraycopy(label, 0, compressor, 1, label.length);
                                    e.write(compressor);
                                    e.writeShort(0x18);
                                    e.writeShort(-1);
                                }));
                            }));
                            stbl.write(full("stts", 0, 0, o -> {
                                o.writeInt(n);
                                for (long d : deltas) {
                                    o.writeInt(1);
                                    o.writeInt((int) d);
                                }
                            }));
                            stbl.write(full("stsc", 0, 0, o -> {
                                o.writeInt(n > 0 ? 1 : 0);
                                if (n > 0) {
                                    o.writeInt(1);
                                    o.writeInt(n);
                                    o.writeInt(1);
                                }
                            }));
                            stbl.write(full("stsz", 0, 0, o -> {
                                o.writeInt(0);
                                o.writeInt(n);
                                for (Frames.Frame f : frames) o.writeInt(f.jpeg.length);
                            }));
                            stbl.write(full("stco", 0, 0, o -> {
                                o.writeInt(n > 0 ? 1 : 0);
                                if (n > 0) o.writeInt((int) chunkOffset);
                            }));
                        }));
                    }));
                }));
            }));
        });

        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(ftyp);
            out.writeInt((int) (mdatPayload + 8));
            out.writeBytes("mdat");
            for (Frames.Frame f : frames) out.write(f.jpeg);
            out.write(moov);
        }
    }

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private static byte[] box(String type, Body body) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        body.write(new DataOutputStream(content));
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(all);
        out.writeInt(content.size() + 8);
        out.writeBytes(type);
        content.writeTo(out);
        return all.toByteArray();
    }

    private static byte[] full(String type, int version, int flags, Body body) throws IOException {
        return box(type, out -> {
            out.writeInt((version << 24) | flags);
            body.write(out);
        });
    }

    private static void matrix(DataOutputStream o) throws IOException {
        int[] m = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : m) o.writeInt(v);
    }
}
