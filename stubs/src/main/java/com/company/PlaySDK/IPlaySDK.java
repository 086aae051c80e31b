// Stand-in for the vendor's video player library (written from this project's callers): numbered
// ports that take the simulated recorders' stream (stubs.recorder.Frames), "decode" its frames
// while playing, report them to the decode callback, and capture pictures (PLAYCatchPicEx) or
// record the stream to a file (PLAYStartDataRecord). The frame on show is what its surface shows
// (frameOn, which the phone's screen reads, at the zoom zoomOn gives); nothing is drawn on the surface itself. Most calls
// return 1 on success and 0 on failure; PLAYGetLastError tells why (IPlaySDKError codes).
package com.company.PlaySDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import stubs.recorder.Frames;
import stubs.recorder.Picture;
import stubs.recorder.Recorder;

/**
 * Keeps one Port record per number in a static map, created by PLAYGetFreePort or lazily by
 * known() for allocated numbers and for 99, then moves each port through open (PLAYOpenStream),
 * playing (PLAYPlay) and closed, with calls out of that order failing as error 2. PLAYInputData
 * parses the fed bytes into frames, writes each raw frame to an active recording, and keeps the
 * last frame shown while playing and not paused, or while a single step is pending. Frame capture
 * and the surface readers frameOn and zoomOn read that kept frame and the zoom fields under the
 * port's lock.
 */
public class IPlaySDK {

    private static final int PLAY_PARA_OVER = 1;
    private static final int PLAY_ORDER_ERROR = 2;
    private static final int PLAY_OPEN_FILE_ERROR = 7;
    private static final int PLAY_BUF_OVER = 11;
    private static final int TALK_PORT = 99;

    private static final class Port {
        boolean open;
        boolean playing;
        boolean paused;
        boolean step;
        int openMode;
        int speed;
        Object surface;
        final Frames.Parser parser = new Frames.Parser();
        Frames.Frame last;
        long firstTime = -1;
        int playedBase;
        IPlaySDKCallBack.fCBDecode decode;
        long decodeUser;
        FileOutputStream record;
        IPlaySDKCallBack.fRecordErrorCallBack recordError;
        long recordUser;
        float scale = 1f;
        float translateX;
        float translateY;
        boolean privateData;
        int enhance;
        boolean sound;
        boolean soundShare;
        int error;
    }

    private static final Map<Integer, Port> ports = new HashMap<>();
    private static final Set<Integer> allocated = new HashSet<>();
    private static ScheduledFuture<?> microphone;

    private static synchronized Port port(int nPort) {
        return ports.get(nPort);
    }

    private static synchronized Port known(int nPort) {
        Port p = ports.get(nPort);
        if (p == null && (allocated.contains(nPort) || nPort == TALK_PORT)) {
            p = new Port();
            ports.put(nPort, p);
        }
        return p;
    }

    private static int ok(Port p) {
        p.error = 0;
        return 1;
    }

    private static int err(Port p, int code) {
        if (p != null) p.error = code;
        return 0;
    }

    public static synchronized int PLAYGetFreePort() {
        for (int i = 1; i < 1000; i++) {
            if (i == TALK_PORT || allocated.contains(i) || ports.containsKey(i)) continue;
            allocated.add(i);
            ports.put(i, new Port());
            return i;
        }
        return -1;
    }

    public static synchronized int PLAYReleasePort(int nPort) {
        Port p = ports.remove(nPort);
        boolean was = allocated.remove(nPort);
        if (p != null) closeRecord(p);
        return was || p != null ? 1 : 0;
    }

    public static int PLAYGetLastError(int nPort) {
        Port p = port(nPort);
        return p == null ? PLAY_PARA_OVER : p.error;
    }

    public static int PLAYOpenStream(int nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize) {
        Port p = known(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (p.open) return err(p, PLAY_ORDER_ERROR);
            if (nBufPoolSize <= 0) return err(p, PLAY_PARA_OVER);
            p.open = true;
            p.parser.reset();
            p.last = null;
            p.firstTime = -1;
            return ok(p);
        }
    }

    public static int PLAYSetStreamOpenMode(int nPort, int nMode) {
        Port p = known(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (nMode != 0 && nMode != 1) return err(p, PLAY_PARA_OVER);
            p.openMode = nMode;
            return ok(p);
        }
    }

    public static int PLAYCloseStream(int nPort) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.open) return err(p, PLAY_ORDER_ERROR);
            p.open = false;
            p.playing = false;
            p.parser.reset();
            closeRecord(p);
            return ok(p);
        }
    }

    public static int PLAYPlay(int nPort, Object surface) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.open) return err(p, PLAY_ORDER_ERROR);
            p.playing = true;
            p.paused = false;
            if (surface != null) p.surface = surface;
            return ok(p);
        }
    }

    public static int PLAYStop(int nPort) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.playing) return err(p, PLAY_ORDER_ERROR);
            p.playing = false;
            p.paused = false;
            return ok(p);
        }
    }

    public static int PLAYPause(int nPort, short nPause) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.playing) return err(p, PLAY_ORDER_ERROR);
            p.paused = nPause != 0;
            return ok(p);
        }
    }

    public static int PLAYFast(int nPort) {
        return speed(nPort, 1);
    }

    public static int PLAYSlow(int nPort) {
        return speed(nPort, -1);
    }

    private static int speed(int nPort, int change) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.playing) return err(p, PLAY_ORDER_ERROR);
            if (Math.abs(p.speed + change) > 4) return err(p, PLAY_PARA_OVER);
            p.speed += change;
            return ok(p);
        }
    }

    public static int PLAYOneByOne(int nPort) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.playing) return err(p, PLAY_ORDER_ERROR);
            p.paused = true;
            p.step = true;
            return ok(p);
        }
    }

    public static int PLAYInputData(int nPort, byte[] pBuf, int nSize) {
        Port p = port(nPort);
        if (p == null) return 0;
        IPlaySDKCallBack.fCBDecode decode = null;
        long user = 0;
        Frames.Frame shown = null;
        synchronized (p) {
            if (!p.open) return err(p, PLAY_ORDER_ERROR);
            if (pBuf == null || nSize < 0 || nSize > pBuf.length) return err(p, PLAY_PARA_OVER);
            List<Frames.Frame> frames = p.parser.feed(pBuf, 0, nSize);
            for (Frames.Frame f : frames) {
                if (p.record != null) {
                    try {
                        p.record.write(f.raw);
                    } catch (IOException e) {
                        closeRecord(p);
                        if (p.recordError != null) p.recordError.invoke(nPort, p.recordUser);
                    }
                }
                if (p.playing && (!p.paused || p.step)) {
                    p.step = false;
                    p.last = f;
                    if (p.firstTime < 0) p.firstTime = f.time;
                    shown = f;
                }
            }
            if (shown != null) {
                decode = p.decode;
                user = p.decodeUser;
            }
            ok(p);
        }
        if (decode != null) {
            IPlaySDKCallBack.FRAME_DECODE_INFO info = new IPlaySDKCallBack.FRAME_DECODE_INFO();
            info.nFrameType = 0;
            IPlaySDKCallBack.FRAME_INFO_EX ex = new IPlaySDKCallBack.FRAME_INFO_EX();
            int[] size = jpegSize(shown.jpeg);
            ex.nWidth = size[0];
            ex.nHeight = size[1];
            decode.invoke(nPort, info, ex, user);
        }
        return 1;
    }

    /** Width and height from a JPEG's start-of-frame marker. */
    private static int[] jpegSize(byte[] j) {
        int i = 2;
        while (i + 9 < j.length) {
            if ((j[i] & 0xFF) != 0xFF) {
                i++;
                continue;
            }
            int marker = j[i + 1] & 0xFF;
            int len = ((j[i + 2] & 0xFF) << 8) | (j[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xC2) {
                return new int[]{((j[i + 7] & 0xFF) << 8) | (j[i + 8] & 0xFF), ((j[i + 5] & 0xFF) << 8) | (j[i + 6] & 0xFF)};
            }
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    public static int PLAYResetBuffer(int nPort, int nBufType) {
        Port p = known(nPort);
        if (p == null) return 0;
        synchronized (p) {
            p.parser.reset();
            return ok(p);
        }
    }

    public static int PLAYSetPlayedTimeEx(int nPort, int nTime) {
        Port p = known(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (nTime < 0) return err(p, PLAY_PARA_OVER);
            p.playedBase = nTime;
            p.firstTime = p.last != null ? p.last.time : -1;
            return ok(p);
        }
    }

    /** Milliseconds played since the last PLAYSetPlayedTimeEx. */
    public static int PLAYGetPlayedTimeEx(int nPort) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (p.last == null || p.firstTime < 0) return p.playedBase;
            return (int) (p.playedBase + p.last.time - p.firstTime);
        }
    }

    /** nType 1: the time of the frame on show, as six little-endian ints (year, month 1-12, day, hour, minute, second). */
    public static int PLAYQueryInfo(int nPort, int nType, byte[] pBuf, int nBufLen, Integer pRetLen) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (nType != 1) return err(p, PLAY_PARA_OVER);
            if (pBuf == null || nBufLen < 24 || pBuf.length < 24) return err(p, PLAY_BUF_OVER);
            if (p.last == null) return err(p, PLAY_ORDER_ERROR);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(p.last.time);
            int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
            for (int i = 0; i < values.length; i++) {
                for (int b = 0; b < 4; b++) pBuf[i * 4 + b] = (byte) (values[i] >> (8 * b));
            }
            return ok(p);
        }
    }

    public static int PLAYSetDisplayRegion(int nPort, int nRegionNum, Object pSrcRect, Object surface, int bEnable) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            p.surface = bEnable != 0 ? surface : null;
            return ok(p);
        }
    }

    public static int PLAYSurfaceChange(int nPort, Object surface) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.open) return err(p, PLAY_ORDER_ERROR);
            p.surface = surface;
            return ok(p);
        }
    }

    public static int PLAYViewResolutionChanged(int nPort, int nWidth, int nHeight, int nRegionNum) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (nWidth < 0 || nHeight < 0) return err(p, PLAY_PARA_OVER);
            return ok(p);
        }
    }

    public static int PLAYCleanScreen(int nPort, float red, float green, float blue, float alpha, int nRegionNum) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            return ok(p);
        }
    }

    /** Zooms by a factor (kept up to 8; below 1 the picture is smaller than the view, and the apps set identity). */
    public static int PLAYScale(int nPort, float scale, int nRegionNum) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (scale <= 0) return err(p, PLAY_PARA_OVER);
            p.scale = Math.min(8f, p.scale * scale);
            clampTranslation(p);
            return ok(p);
        }
    }

    /** Moves the zoomed picture; the offset keeps the picture over the whole view (inside it, below 1). */
    public static int PLAYTranslate(int nPort, float x, float y, int nRegionNum) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            p.translateX += x;
            p.translateY += y;
            clampTranslation(p);
            return ok(p);
        }
    }

    private static void clampTranslation(Port p) {
        float limit = Math.abs(p.scale - 1f);
        p.translateX = Math.max(-limit, Math.min(limit, p.translateX));
        p.translateY = Math.max(-limit, Math.min(limit, p.translateY));
    }

    public static float PLAYGetScale(int nPort, int nRegionNum) {
        Port p = port(nPort);
        return p == null ? 1f : p.scale;
    }

    public static float PLAYGetTranslateX(int nPort, int nRegionNum) {
        Port p = port(nPort);
        return p == null ? 0f : p.translateX;
    }

    public static float PLAYGetTranslateY(int nPort, int nRegionNum) {
        Port p = port(nPort);
        return p == null ? 0f : p.translateY;
    }

    public static int PLAYSetIdentity(int nPort, int nRegionNum) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            p.scale = 1f;
            p.translateX = 0f;
            p.translateY = 0f;
            return ok(p);
        }
    }

    public static int PLAYRenderPrivateData(int nPort, int bTrue) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            p.privateData = bTrue != 0;
            return ok(p);
        }
    }

    public static int PLAYSetSEnhanceMode(int nPort, int nLevel) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (nLevel < 0 || nLevel > 5) return err(p, PLAY_PARA_OVER);
            p.enhance = nLevel;
            return ok(p);
        }
    }

    public static int PLAYSetVisibleDecodeCallBack(int nPort, IPlaySDKCallBack.fCBDecode cbDec, long pUserData) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            p.decode = cbDec;
            p.decodeUser = pUserData;
            return ok(p);
        }
    }

    /** The frame on show (JPEG) of the port playing on this surface, or null. */
    public static byte[] frameOn(Object surface) {
        Port p = playingOn(surface);
        if (p == null) return null;
        synchronized (p) {
            return p.last == null ? null : p.last.jpeg;
        }
    }

    /**
     * The zoom of the port playing on this surface, {scale, translateX, translateY} as the app sets them (a view spans
     * 2 units, y upwards), or null.
     */
    public static float[] zoomOn(Object surface) {
        Port p = playingOn(surface);
        if (p == null) return null;
        synchronized (p) {
            return new float[] {p.scale, p.translateX, p.translateY};
        }
    }

    /** The port playing on this surface, or null. */
    private static Port playingOn(Object surface) {
        List<Port> list;
        synchronized (IPlaySDK.class) {
            list = new java.util.ArrayList<>(ports.values());
        }
        for (Port p : list) {
            synchronized (p) {
                if (surface != null && surfaceOf(p.surface) == surface && p.playing) return p;
            }
        }
        return null;
    }

    /** What a port draws on: the Surface it was given, or the one of the SurfaceView it was given (the phone's player takes either). */
    private static Object surfaceOf(Object given) {
        return given instanceof android.view.SurfaceView ? ((android.view.SurfaceView) given).getHolder().getSurface() : given;
    }

    /** Writes the frame on show to a file: nFormat 1 = JPEG, 0 = BMP. */
    public static int PLAYCatchPicEx(int nPort, String sFileName, int nFormat) {
        Port p = port(nPort);
        if (p == null) return 0;
        Frames.Frame frame;
        synchronized (p) {
            frame = p.last;
            if (frame == null) return err(p, PLAY_ORDER_ERROR);
            if (sFileName == null || (nFormat != 0 && nFormat != 1)) return err(p, PLAY_PARA_OVER);
        }
        try {
            Picture.write(frame.jpeg, new File(sFileName), nFormat == 1);
            return 1;
        } catch (IOException e) {
            return err(p, PLAY_OPEN_FILE_ERROR);
        }
    }

    /** Records the stream that reaches the port, as received, to a file. */
    public static int PLAYStartDataRecord(int nPort, String sFileName, int idataType, IPlaySDKCallBack.fRecordErrorCallBack cbError, long pUserData) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.open) return err(p, PLAY_ORDER_ERROR);
            if (sFileName == null) return err(p, PLAY_PARA_OVER);
            closeRecord(p);
            try {
                p.record = new FileOutputStream(sFileName);
            } catch (IOException e) {
                if (cbError != null) cbError.invoke(nPort, pUserData);
                return err(p, PLAY_OPEN_FILE_ERROR);
            }
            p.recordError = cbError;
            p.recordUser = pUserData;
            return ok(p);
        }
    }

    public static int PLAYStopDataRecord(int nPort) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (p.record == null) return err(p, PLAY_ORDER_ERROR);
            closeRecord(p);
            return ok(p);
        }
    }

    private static void closeRecord(Port p) {
        if (p.record == null) return;
        try {
            p.record.close();
        } catch (IOException ignored) {
            // the file keeps what was written
        }
        p.record = null;
    }

    public static int PLAYPlaySound(int nPort) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (IPlaySDK.class) {
            for (Port other : ports.values()) other.sound = false;
        }
        synchronized (p) {
            if (!p.playing) return err(p, PLAY_ORDER_ERROR);
            p.sound = true;
            return ok(p);
        }
    }

    /** Stops the sound of whichever port has it. */
    public static synchronized int PLAYStopSound() {
        int stopped = 0;
        for (Port p : ports.values()) {
            if (p.sound) {
                p.sound = false;
                stopped = 1;
            }
        }
        return stopped;
    }

    public static int PLAYPlaySoundShare(int nPort) {
        Port p = known(nPort);
        if (p == null) return 0;
        synchronized (p) {
            p.soundShare = true;
            return ok(p);
        }
    }

    public static int PLAYStopSoundShare(int nPort) {
        Port p = port(nPort);
        if (p == null) return 0;
        synchronized (p) {
            if (!p.soundShare) return err(p, PLAY_ORDER_ERROR);
            p.soundShare = false;
            return ok(p);
        }
    }

    /** Records the microphone (silent here) and hands it over in blocks of nLength bytes. */
    public static synchronized int PLAYOpenAudioRecord(IPlaySDKCallBack.pCallFunction pProc, int nBitsPerSample, int nSamplesPerSec, int nLength,
                                                       long pUserData) {
        if (microphone != null || pProc == null || nBitsPerSample <= 0 || nSamplesPerSec <= 0 || nLength <= 0) return 0;
        long periodMs = Math.max(10, nLength * 1000L / ((long) nSamplesPerSec * nBitsPerSample / 8));
        microphone = Recorder.executor.scheduleAtFixedRate(() -> pProc.invoke(new byte[nLength], nLength, pUserData),
                periodMs, periodMs, TimeUnit.MILLISECONDS);
        return 1;
    }

    public static synchronized int PLAYCloseAudioRecord() {
        if (microphone == null) return 0;
        microphone.cancel(false);
        microphone = null;
        return 1;
    }
}
