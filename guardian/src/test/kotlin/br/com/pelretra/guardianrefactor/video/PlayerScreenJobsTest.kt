package br.com.pelretra.guardianrefactor.video

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackActivity
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.recorder.Recorder
import java.util.concurrent.TimeUnit

/**
 * Jobs 23 and 43 on the player screen: a card opens PlaybackActivity with the channels it shows
 * (the extras HomeFragment puts) and the grid takes them, sized to fit.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenJobsTest {

    @Before
    fun setUp() {
        Recorder.reset()
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        AppConfiguration.STARTED_FROM_SPLASH = true
    }

    @After
    fun tearDown() {
        VideoManager.disconnectAllVideoDevices()
        RxAndroidPlugins.reset()
    }

    @Test
    fun job23_job43_aCardOpensThePlayerWithItsChannelsOnTheGrid() {
        val device = VideoDevice(
            VideoDeviceModel(
                id = 5, name = "DVR", user = "admin", password = "admin123", ip = "127.0.0.1",
                servicePort = 37777, connections = Connections(isIpEnabled = true)
            )
        ).also { VideoManager.addVideoDevice(it) }
        device.channelOperation(ChannelOperation.CONNECT).timeout(30, TimeUnit.SECONDS).blockingGet()

        val channels = device.getChannels.map { ChannelPair(device.getDeviceId, it.index) }
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaybackActivity::class.java)
            .putParcelableArrayListExtra("SELECTED_CHANNELS", ArrayList(channels))
            .putExtra("IS_SINGLE_VIEW", false)
        val activity = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)

        val viewModel = ViewModelProvider(activity)[PlaybackViewModel::class.java]
        assertEquals(4, viewModel.currentGridSize)
        assertEquals(channels, viewModel.getChannelsOnScreen().mapNotNull { it.second?.channelPair })
    }
}
