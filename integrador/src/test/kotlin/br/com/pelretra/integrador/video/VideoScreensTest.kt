package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.content.Intent
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.devicecameras.DeviceCamerasActivity
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.connectedRecorder
import br.com.pelretra.integrador.start.resetRecorders
import androidx.recyclerview.widget.RecyclerView
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The video screens on the simulated recorder (127.0.0.1:37777, 4 channels). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class VideoScreensTest {

    @Before
    fun setUp() {
        resetRecorders()
    }

    /** Job 37: the recorder's cameras are listed in the device's camera grid. */
    @Test
    fun recorderCamerasAreListed() {
        val device = connectedRecorder()
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceCamerasActivity::class.java)
            .putExtra("videoDevice", device)
        val activity = Robolectric.buildActivity(DeviceCamerasActivity::class.java, intent).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.deviceCamerasRecyclerView)
        idleUntil(20_000) { list.adapter?.itemCount == 4 }
    }
}
