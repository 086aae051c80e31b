// Stand-in for the vendor's stream converter (written from this project's callers): turns a
// recording of the simulated recorders' stream (.dav, stubs.recorder.Frames) into an MP4 file.
// Open returns the converter's handle (the lowest free slot, so 0 when none is open) or -1;
// InputData, EndInputData and Close return 0 on success and -1 on failure. The MP4 is written
// when EndInputData is called, if any frame came in.
package com.company.StreamConvertor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.recorder.Frames;
import stubs.recorder.Mp4Writer;

public class IStreamConvertor {

    private static final int SC_MP4 = 3;

    private static final class Conversion {
        final File output;
        final Frames.Parser parser = new Frames.Parser();
        final List<Frames.Frame> frames = new ArrayList<>();
        boolean ended;

        Conversion(File output) {
            this.output = output;
        }
    }

    private static final Map<Integer, Conversion> open = new HashMap<>();
    private static boolean initialized;

    public static synchronized int Init() {
        initialized = true;
        return 0;
    }

    public static synchronized int Open(int nType, String szDstFile) {
        if (!initialized || nType != SC_MP4 || szDstFile == null) return -1;
        int handle = 0;
        while (open.containsKey(handle)) handle++;
        open.put(handle, new Conversion(new File(szDstFile)));
        return handle;
    }

    public static int InputData(int hConvert, byte[] pBuf, int nSize) {
        Conversion c;
        synchronized (IStreamConvertor.class) {
            c = open.get(hConvert);
        }
        if (c == null || pBuf == null || nSize < 0 || nSize > pBuf.length) return -1;
        synchronized (c) {
            if (c.ended) return -1;
            c.frames.addAll(c.parser.feed(pBuf, 0, nSize));
        }
        return 0;
    }

    public static int EndInputData(int hConvert) {
        Conversion c;
        synchronized (IStreamConvertor.class) {
            c = open.get(hConvert);
        }
        if (c == null) return -1;
        synchronized (c) {
            if (c.ended) return -1;
            c.ended = true;
            if (c.frames.isEmpty()) return -1;
            int[] size = jpegSize(c.frames.get(0).jpeg);
            try {
                File parent = c.output.getAbsoluteFile().getParentFile();
                if (parent != null) parent.mkdirs();
                Mp4Writer.write(c.frames, size[0], size[1], c.output);
                return 0;
            } catch (IOException e) {
                c.output.delete();
                return -1;
            }
        }
    }

    public static synchronized int Close(int hConvert) {
        return open.remove(hConvert) != null ? 0 : -1;
    }

    private static int[] jpegSize(byte[] j) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(j));
            if (img != null) return new int[]{img.getWidth(), img.getHeight()};
        } catch (IOException ignored) {
            // fall through
        }
        return new int[]{352, 288};
    }
}
