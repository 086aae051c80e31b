package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.content.Intent
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.playback.PlaybackActivity
import br.com.pelretra.integrador.modules.video.PlayerVideoView
import br.com.pelretra.integrador.start.idleUntil
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.recorder.Recorder

/** Job 38: the player screen opens on a recorder's camera and plays its live channel. */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class PlaybackScreenTest {

    @Before
    fun setUp() {
        Recorder.reset()
        DahuaSDK.dvrConnections.clear()
    }

    @Test
    fun playerShowsTheCamerasLiveChannel() {
        val device = VideoDevice(VideoDevice.Type.DVR, "Recorder", "admin", "admin123", "127.0.0.1", 37777)
        DahuaSDK.getOrConnect(device).blockingFirst()
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaybackActivity::class.java)
            .putParcelableArrayListExtra("cameras", arrayListOf(device.cameras[2]))
        val activity = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup().get()

        val player = activity.findViewById<PlayerVideoView>(R.id.singleVideoView)
        idleUntil(20_000) { player.streamPlayer?.state == DahuaStreamPlayer.PlayerState.PLAYING }
        assertEquals(2L, player.streamPlayer!!.camera.channel)
    }
}
