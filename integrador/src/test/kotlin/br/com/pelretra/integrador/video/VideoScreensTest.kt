package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.content.Intent
import android.os.Looper
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.devicecameras.DeviceCamerasActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.recorder.Recorder

/** The video screens on the simulated recorder (127.0.0.1:37777, 4 channels). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class VideoScreensTest {

    @Before
    fun setUp() {
        Recorder.reset()
        DahuaSDK.dvrConnections.clear()
    }

    private fun recorder() = VideoDevice(VideoDevice.Type.DVR, "Recorder", "admin", "admin123", "127.0.0.1", 37777)
        .also { DahuaSDK.getOrConnect(it).blockingFirst() }

    private fun idleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached in $timeoutMs ms")
    }

    /** Job 37: the recorder's cameras are listed in the device's camera grid. */
    @Test
    fun recorderCamerasAreListed() {
        val device = recorder()
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceCamerasActivity::class.java)
            .putExtra("videoDevice", device)
        val activity = Robolectric.buildActivity(DeviceCamerasActivity::class.java, intent).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.deviceCamerasRecyclerView)
        idleUntil { list.adapter?.itemCount == 4 }
    }
}
