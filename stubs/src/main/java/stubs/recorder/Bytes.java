// Stand-in helper for the vendor SDK's fixed-size text fields: NUL-terminated UTF-8 in byte[]
// (and char[]) buffers, as the callers fill and read them.
package stubs.recorder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Bytes {

    private Bytes() {
    }

    /** The text before the first NUL. */
    public static String string(byte[] b) {
        if (b == null) return "";
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    public static String string(char[] c) {
        if (c == null) return "";
        int n = 0;
        while (n < c.length && c[n] != 0) n++;
        return new String(c, 0, n);
    }

    /** Writes text into a buffer, NUL-padded; text that does not fit is cut, keeping one NUL. */
    public static void put(String s, byte[] dst) {
        if (dst == null) return;
        Arrays.fill(dst, (byte) 0);
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, Math.max(0, dst.length - 1)));
    }

    /** Writes text into a char buffer, NUL-padded. */
    public static void put(String s, char[] dst) {
        if (dst == null) return;
        Arrays.fill(dst, '\0');
        String t = s == null ? "" : s;
        t.getChars(0, Math.min(t.length(), Math.max(0, dst.length - 1)), dst, 0);
    }
}
