/*
 * Plays live and recorded video of a recorder channel through DahuaStreamPlayer, and saves a
 * snapshot and a clip from live play. SurfaceView is shadowed by ScreenSurfaceViewShadow so
 * playing works under Robolectric. Recorders are reset before each test. Each test stops its
 * player at the end.
 */
package br.com.pelretra.integrador.SDK

import android.view.SurfaceView
import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.start.connectedRecorder
import br.com.pelretra.integrador.start.firstOnMain
import br.com.pelretra.integrador.start.recorder
import br.com.pelretra.integrador.start.resetRecorders
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import device.ScreenSurfaceViewShadow
import java.io.File

/** Live and recorded video of a recorder channel, snapshot and clip saved, through DahuaStreamPlayer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class PlayerTest {

    @Before
    fun setUp() {
        resetRecorders()
    }

    @Test
    fun liveChannelPlaysAndSnapshotAndClipAreSaved() {
        val context = RuntimeEnvironment.getApplication()
        val device = connectedRecorder()
        val player = DahuaSDK.getStreamPlayer(device.cameras[0])!!.blockingFirst()

        // firstOnMain waits for the first result of play and requires it to be true.
        assertTrue(player.play(SurfaceView(context)).firstOnMain())

        // getPicture saves into the cache directory and returns the file's path, and !! fails if
        // no picture was taken.
        val picture = File(player.getPicture(context.cacheDir)!!)
        assertTrue(picture.exists() && picture.length() > 0)

        assertTrue(player.startRecord())
        // The pause lets the recording gather video, so the saved clip is not empty.
        Thread.sleep(1500)
        val clip = File(player.stopRecord())
        assertTrue(clip.name.endsWith(".mp4") && clip.length() > 0)

        player.stop().blockingFirst()
    }

    @Test
    fun recordedVideoPlaysFromARecording() {
        val context = RuntimeEnvironment.getApplication()
        val device = recorder()
        val connection = DahuaSDK.getOrConnect(device).blockingFirst()
        val now = System.currentTimeMillis()
        // first fails unless channel 1 has a GENERAL_RECORDING in the last hour.
        val recording = connection.fetchRecordEvents(1, now - 3600_000L, now).blockingFirst().first { it.type == EventRecord.GENERAL_RECORDING }
        val player = DahuaSDK.getStreamPlayer(device.cameras[1])!!.blockingFirst()

        // Playback covers exactly that recording's start and end.
        assertTrue(player.playback(SurfaceView(context), recording.startTime, recording.endTime).firstOnMain())

        player.stop().blockingFirst()
    }
}
