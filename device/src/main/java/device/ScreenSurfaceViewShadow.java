// The screen's part for video views: Robolectric's SurfaceView has no surface, so this shadow hands
// out a real Surface and reports it created once the view asks for callbacks, as a display would.
// Both apps' tests and start commands use it (@Config(shadows = ScreenSurfaceViewShadow.class)).
package device;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ScreenSurfaceViewShadow extends ShadowSurfaceView {

    private final SurfaceHolder screenHolder = new SurfaceHolder() {
        private final Surface surface = newSurface();

        @Override public Surface getSurface() { return surface; }

        @Override public void addCallback(SurfaceHolder.Callback callback) {
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.surfaceCreated(this));
        }

        @Override public void removeCallback(SurfaceHolder.Callback callback) {}
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) {}
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 640, 480); }
    };

    /** A texture's surface is valid under the legacy graphics; under the native one an image reader's is. */
    private static Surface newSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        return surface.isValid() ? surface : ImageReader.newInstance(640, 480, PixelFormat.RGBA_8888, 2).getSurface();
    }

    @Override
    @Implementation
    public SurfaceHolder getHolder() {
        return screenHolder;
    }

    /**
     * As on a phone, the surface lies below the window: the view leaves its part of the window clear, so the video
     * shows there and the views drawn after it (a mark, a border, a button) show over the video.
     */
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipRect(realView.getScrollX(), realView.getScrollY(),
            realView.getScrollX() + realView.getWidth(), realView.getScrollY() + realView.getHeight());
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restoreToCount(save);
    }
}
