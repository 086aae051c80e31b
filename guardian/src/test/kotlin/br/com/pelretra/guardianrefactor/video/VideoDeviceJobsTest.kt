package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.recorder.Recorder
import java.util.concurrent.TimeUnit

/**
 * Jobs 16 and 17 of the video cards, through VideoDevice and VideoManager, against the simulated
 * recorder (a 4-channel DVR at 127.0.0.1:37777, user admin).
 */
@RunWith(RobolectricTestRunner::class)
class VideoDeviceJobsTest {

    @Before
    fun setUp() {
        Recorder.reset()
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        VideoManager.disconnectAllVideoDevices()
        RxAndroidPlugins.reset()
    }

    private fun recorder(password: String = "admin123"): VideoDevice {
        val model = VideoDeviceModel(
            id = 7, name = "DVR", user = "admin", password = password, ip = "127.0.0.1",
            servicePort = 37777, connections = Connections(isIpEnabled = true)
        )
        return VideoDevice(model).also { VideoManager.addVideoDevice(it) }
    }

    private fun VideoDevice.run(operation: ChannelOperation, channel: Int? = null): Any =
        channelOperation(operation, channel).timeout(30, TimeUnit.SECONDS).blockingGet()

    @Test
    fun job16_connectsAndTakesAThumbnailOfEveryChannel() {
        val device = recorder()

        assertEquals(ConnectionMethod.IP, device.run(ChannelOperation.CONNECT))
        assertTrue(device.isConnected)
        assertEquals(listOf(0, 1, 2, 3), device.getChannels.map { it.index })

        assertEquals(true, device.run(ChannelOperation.ALL_SNAPSHOTS))
        assertTrue(device.getChannels.all { it.snapshot != null })
    }

    @Test
    fun job17_detectsTheMultiboxInputsAndOutputs() {
        val device = recorder()
        device.run(ChannelOperation.CONNECT)

        device.run(ChannelOperation.MULTIBOX_INPUTS_OUTPUTS)

        val model = device.getVideoDeviceModel
        assertTrue(model.hasLocalAlarm || model.hasMultibox)
    }
}
