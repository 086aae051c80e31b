package br.com.pelretra.integrador.SDK

import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import io.reactivex.Observable
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.recorder.Recorder
import java.io.File

/** Job 38: live and recorded video of a recorder channel, snapshot and clip saved, through DahuaStreamPlayer. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /** The screen's part: a surface to draw on (Robolectric's SurfaceView holder has none). */
    class ScreenSurfaceView(context: Context) : SurfaceView(context) {
        private val surface = Surface(SurfaceTexture(0))
        private val surfaceHolder = object : SurfaceHolder {
            override fun getSurface() = this@ScreenSurfaceView.surface
            override fun addCallback(callback: SurfaceHolder.Callback?) {}
            override fun removeCallback(callback: SurfaceHolder.Callback?) {}
            override fun isCreating() = false
            override fun setType(type: Int) {}
            override fun setFixedSize(width: Int, height: Int) {}
            override fun setSizeFromLayout() {}
            override fun setFormat(format: Int) {}
            override fun setKeepScreenOn(screenOn: Boolean) {}
            override fun lockCanvas() = null
            override fun lockCanvas(dirty: Rect?) = null
            override fun unlockCanvasAndPost(canvas: android.graphics.Canvas?) {}
            override fun getSurfaceFrame() = Rect(0, 0, 640, 480)
        }
        override fun getHolder(): SurfaceHolder = surfaceHolder
    }

    @Before
    fun setUp() {
        Recorder.reset()
        DahuaSDK.dvrConnections.clear()
    }

    private fun <T> Observable<T>.firstOnMain(seconds: Long = 30): T {
        val observer = test()
        val end = System.currentTimeMillis() + seconds * 1000
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        observer.assertNoErrors()
        return observer.values().first()
    }

    @Test
    fun liveChannelPlaysAndSnapshotAndClipAreSaved() {
        val context = RuntimeEnvironment.getApplication()
        val device = VideoDevice(VideoDevice.Type.DVR, "Recorder", "admin", "admin123", "127.0.0.1", 37777)
        DahuaSDK.getOrConnect(device).blockingFirst()
        val player = DahuaSDK.getStreamPlayer(device.cameras[0])!!.blockingFirst()

        assertTrue(player.play(ScreenSurfaceView(context)).firstOnMain())

        val picture = File(player.getPicture(context.cacheDir)!!)
        assertTrue(picture.exists() && picture.length() > 0)

        assertTrue(player.startRecord())
        Thread.sleep(1500)
        val clip = File(player.stopRecord())
        assertTrue(clip.name.endsWith(".mp4") && clip.length() > 0)

        player.stop().blockingFirst()
    }

    @Test
    fun recordedVideoPlaysFromARecording() {
        val context = RuntimeEnvironment.getApplication()
        val device = VideoDevice(VideoDevice.Type.DVR, "Recorder", "admin", "admin123", "127.0.0.1", 37777)
        val connection = DahuaSDK.getOrConnect(device).blockingFirst()
        val now = System.currentTimeMillis()
        val recording = connection.fetchRecordEvents(1, now - 3600_000L, now).blockingFirst().first { it.type == EventRecord.GENERAL_RECORDING }
        val player = DahuaSDK.getStreamPlayer(device.cameras[1])!!.blockingFirst()

        assertTrue(player.playback(ScreenSurfaceView(context), recording.startTime, recording.endTime).firstOnMain())

        player.stop().blockingFirst()
    }
}
