// Stand-in helper: draws the small JPEG a simulated panel returns as a sensor picture (AMT 8000
// "request picture"), so the apps receive real picture bytes they can decode.
package stubs.panel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class TinyJpeg {
    private TinyJpeg() {
    }

    static byte[] make(int eventIndex, int number, String seed) {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = (seed.hashCode() * 31 + eventIndex * 7 + number) & 0xFFFFFF;
        g.setColor(new Color(h));
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.WHITE);
        g.fillRect(8 + (eventIndex % 40), 12, 16, 24);
        g.setColor(Color.BLACK);
        g.drawString(String.valueOf(eventIndex), 4, 44);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
