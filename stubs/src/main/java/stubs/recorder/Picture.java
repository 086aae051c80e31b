// Stand-in for a camera sensor and encoder: draws the picture a simulated channel shows at a given
// moment (a coloured scene, a bar that moves with the seconds, the channel name and the time as an
// on-screen caption), applies the channel's colour settings, and encodes it as JPEG or BMP. Pure
// Java (java.awt.image and javax.imageio), with its own 5x7 caption font so no system font is needed.
package stubs.recorder;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.CFG_VIDEO_FORMAT;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Picture {

    private static final Map<Character, int[]> FONT = new HashMap<>();

    static {
        // Only off-screen images are drawn; no display is needed.
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        String[] glyphs = {
                "0", "0E 11 13 15 19 11 0E", "1", "04 0C 04 04 04 04 0E", "2", "0E 11 01 02 04 08 1F",
                "3", "1F 02 04 02 01 11 0E", "4", "02 06 0A 12 1F 02 02", "5", "1F 10 1E 01 01 11 0E",
                "6", "06 08 10 1E 11 11 0E", "7", "1F 01 02 04 08 08 08", "8", "0E 11 11 0E 11 11 0E",
                "9", "0E 11 11 0F 01 02 0C", "A", "0E 11 11 1F 11 11 11", "B", "1E 11 11 1E 11 11 1E",
                "C", "0E 11 10 10 10 11 0E", "D", "1C 12 11 11 11 12 1C", "E", "1F 10 10 1E 10 10 1F",
                "F", "1F 10 10 1E 10 10 10", "G", "0E 11 10 17 11 11 0F", "H", "11 11 11 1F 11 11 11",
                "I", "0E 04 04 04 04 04 0E", "J", "07 02 02 02 02 12 0C", "K", "11 12 14 18 14 12 11",
                "L", "10 10 10 10 10 10 1F", "M", "11 1B 15 15 11 11 11", "N", "11 11 19 15 13 11 11",
                "O", "0E 11 11 11 11 11 0E", "P", "1E 11 11 1E 10 10 10", "Q", "0E 11 11 11 15 12 0D",
                "R", "1E 11 11 1E 14 12 11", "S", "0F 10 10 0E 01 01 1E", "T", "1F 04 04 04 04 04 04",
                "U", "11 11 11 11 11 11 0E", "V", "11 11 11 11 11 0A 04", "W", "11 11 11 15 15 15 0A",
                "X", "11 11 0A 04 0A 11 11", "Y", "11 11 11 0A 04 04 04", "Z", "1F 01 02 04 08 10 1F",
                ":", "00 0C 0C 00 0C 0C 00", "-", "00 00 00 1F 00 00 00", "/", "00 01 02 04 08 10 00",
                ".", "00 00 00 00 00 0C 0C", "_", "00 00 00 00 00 00 1F",
        };
        for (int i = 0; i < glyphs.length; i += 2) {
            String[] rows = glyphs[i + 1].split(" ");
            int[] bits = new int[7];
            for (int r = 0; r < 7; r++) bits[r] = Integer.parseInt(rows[r], 16);
            FONT.put(glyphs[i].charAt(0), bits);
        }
    }

    private Picture() {
    }

    /** Picture size for a stream format, at most 640 pixels wide. */
    public static int[] size(CFG_VIDEO_FORMAT format) {
        // An unknown format gives 704×480. Wider pictures are scaled to 640 wide, so 1920×1080
        // becomes 640×360, and both sides are rounded down to even and kept at least 16.
        int w = format != null && format.nWidth > 0 ? format.nWidth : 704;
        int h = format != null && format.nHeight > 0 ? format.nHeight : 480;
        if (w > 640) {
            h = h * 640 / w;
            w = 640;
        }
        return new int[]{Math.max(w & ~1, 16), Math.max(h & ~1, 16)};
    }

    /** The picture of a channel at a moment of device time. */
    public static BufferedImage render(int channel, String name, long time, int width, int height,
                                       AV_CFG_ChannelVideoColor color) {
        int brightness = 50, contrast = 50, saturation = 50, hue = 50;
        if (color != null && color.nColorNum > 0) {
            brightness = color.stuColor[0].nBrightness;
            contrast = color.stuColor[0].nContrast;
            saturation = color.stuColor[0].nSaturation;
            hue = color.stuColor[0].nHue;
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Each channel gets its own scene colour, 0.23 of the hue circle apart, shifted by the hue
        // setting.
        float baseHue = ((channel * 0.23f) + (hue - 50) / 100f) % 1f;
        if (baseHue < 0) baseHue += 1f;
        int sky = java.awt.Color.HSBtoRGB(baseHue, 0.45f, 0.85f);
        int ground = java.awt.Color.HSBtoRGB((baseHue + 0.3f) % 1f, 0.55f, 0.45f);
        long seconds = Math.floorDiv(time, 1000L);
        // The bar steps once per second across the picture and starts over every minute.
        int barX = (int) (Math.floorMod(seconds, 60L) * (width - width / 8) / 60);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = y < height * 3 / 5 ? shade(sky, y * 60 / height) : shade(ground, (height - y) * 40 / height);
                if (y > height / 2 && y < height / 2 + height / 6 && x >= barX && x < barX + width / 8) rgb = 0xF0F0F0;
                row[x] = adjust(rgb, brightness, contrast, saturation);
            }
            img.setRGB(0, y, width, 1, row, 0, width);
        }
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
        int scale = Math.max(1, width / 240);
        text(img, name.toUpperCase(Locale.ROOT), 4 * scale, 4 * scale, scale);
        text(img, when, 4 * scale, height - 12 * scale, scale);
        return img;
    }

    private static int shade(int rgb, int amount) {
        int r = Math.max(0, ((rgb >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((rgb >> 8) & 0xFF) - amount);
        int b = Math.max(0, (rgb & 0xFF) - amount);
        return (r << 16) | (g << 8) | b;
    }

    private static int adjust(int rgb, int brightness, int contrast, int saturation) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int gray = (r * 30 + g * 59 + b * 11) / 100;
        r = gray + (r - gray) * saturation / 50;
        g = gray + (g - gray) * saturation / 50;
        b = gray + (b - gray) * saturation / 50;
        // Brightness 60 shifts each component by +51, and contrast and saturation scale around 128
        // and the grey value, with 50 leaving the picture unchanged.
        int shift = (brightness - 50) * 255 / 50;
        r = clamp(128 + (r - 128) * contrast / 50 + shift);
        g = clamp(128 + (g - 128) * contrast / 50 + shift);
        b = clamp(128 + (b - 128) * contrast / 50 + shift);
        return (r << 16) | (g << 8) | b;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    private static void text(BufferedImage img, String s, int x0, int y0, int scale) {
        int x = x0;
        for (char c : s.toCharArray()) {
            // Characters without a glyph, such as lowercase letters or a space, leave an empty
            // 6-pixel cell, which is why the name is uppercased first.
            int[] bits = FONT.get(c);
            if (bits != null) {
                for (int r = 0; r < 7; r++) {
                    for (int col = 0; col < 5; col++) {
                        if ((bits[r] & (0x10 >> col)) == 0) continue;
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                int px = x + col * scale + dx, py = y0 + r * scale + dy;
                                if (px < img.getWidth() && py < img.getHeight()) img.setRGB(px, py, 0xFFFFFF);
                            }
                        }
                    }
                }
            }
            x += 6 * scale;
        }
    }

    public static byte[] jpeg(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a JPEG picture to a file, as JPEG (jpeg true) or as BMP. */
    public static void write(byte[] jpeg, File file, boolean asJpeg) throws IOException {
        if (asJpeg) {
            java.nio.file.Files.write(file.toPath(), jpeg);
        } else {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
            if (img == null || !ImageIO.write(img, "bmp", file)) throw new IOException("cannot write " + file);
        }
    }
}
