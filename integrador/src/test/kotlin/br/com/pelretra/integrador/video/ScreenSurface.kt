package br.com.pelretra.integrador.video

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The screen's part for video views: Robolectric's SurfaceView has no surface, so this one hands
 * out a real Surface and reports it created once the view asks for callbacks, as a display would.
 */
@Implements(SurfaceView::class)
class ScreenSurfaceViewShadow : ShadowSurfaceView() {

    private val screenHolder = object : SurfaceHolder {
        private val surface = Surface(SurfaceTexture(0))
        override fun getSurface() = surface
        override fun addCallback(callback: SurfaceHolder.Callback?) {
            callback?.let { Handler(Looper.getMainLooper()).post { it.surfaceCreated(this) } }
        }
        override fun removeCallback(callback: SurfaceHolder.Callback?) {}
        override fun isCreating() = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun lockCanvas(): Canvas? = null
        override fun lockCanvas(dirty: Rect?): Canvas? = null
        override fun unlockCanvasAndPost(canvas: Canvas?) {}
        override fun getSurfaceFrame() = Rect(0, 0, 640, 480)
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = screenHolder
}
