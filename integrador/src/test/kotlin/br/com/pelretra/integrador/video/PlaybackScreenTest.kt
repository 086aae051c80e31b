package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.app.DatePickerDialog
import android.content.Intent
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.playback.PlaybackActivity
import br.com.pelretra.integrador.modules.video.PlayerVideoView
import br.com.pelretra.integrador.start.dialogText
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import android.view.SurfaceView
import android.view.View
import androidx.viewpager.widget.ViewPager
import android.widget.TextView
import com.company.PlaySDK.IPlaySDK
import br.com.pelretra.integrador.start.connectedRecorder
import br.com.pelretra.integrador.start.signedInRecorder
import device.Device
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import br.com.pelretra.integrador.utils.FileManager
import java.io.File
import org.robolectric.annotation.Config

/**
 * The player screen opens on a recorder's camera and plays its live channel; its toolbar saves a
 * picture and a clip, the timeline's date and interval buttons open their dialogs; in grid mode Edit and a tap on an
 * empty cell open the camera picker, whose camera joins the grid, and the camera set is saved. A finger taps each
 * control through the phone (device.Device).
 */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class PlaybackScreenTest {

    @Test
    fun playerShowsTheCamerasLiveChannel() {
        val phone = openPlayer { listOf(it.cameras[2]) }
        val activity = phone.current() as PlaybackActivity

        val player = activity.findViewById<PlayerVideoView>(R.id.singleVideoView)
        // Playing, with a frame on show (the player plays before its first frame arrives; a picture needs one).
        idleUntil(20_000) { IPlaySDK.frameOn(player.findViewById<SurfaceView>(R.id.videoView).holder.surface) != null }
        assertEquals(2L, player.streamPlayer!!.camera.channel)

        // Storage (for pictures and clips), asked for as the screen opens: denied, the app says so; the picture
        // button asks again, and allowed, a picture is saved; the record button, pressed twice, saves a clip.
        phone.step("deny")
        idleUntil { dialogText().contains(activity.getString(R.string.permission_not_granted_message)) }
        phone.step("back")
        // The toolbar under the video hides after 5 s; a tap on the video shows it.
        fun tapTool(name: String) {
            if (!activity.findViewById<View>(R.id.videoToolbarLinearLayout).isShown) phone.tap(player)
            phone.step("tap $name")
        }
        tapTool("videoToolbarPictureButton")
        phone.step("allow")
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.save_picture_message) }
        tapTool("videoToolbarRecVideoButton")
        idleUntil { File(FileManager.getVideoPath()).listFiles()!!.any { it.length() > 0 } }
        tapTool("videoToolbarRecVideoButton")
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.saved_video_record_message) }
        assertEquals(listOf("jpg", "mp4"), listOf(FileManager.getImagePath(), FileManager.getVideoPath()).map { File(it).listFiles()!!.map { f -> f.extension }.distinct().single() })

        phone.step("tap dateButton")
        assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog)
        phone.step("tap Cancel")
        phone.step("tap intervalButton")
        phone.step("tap 5 min")
        assertEquals("5 min", activity.findViewById<TextView>(R.id.intervalButton).text.toString())

        tapTool("videoToolbarGridButton")
        phone.step("tap More options")
        phone.step("tap Edit")
        phone.step("tap videoView2")
        idleUntil(20_000) { phone.pump(); phone.find("Recorder") != null }
        phone.step("tap Recorder")
        phone.step("tap videoImageView")
        phone.step("tap More options")
        phone.step("tap Save")
        idleUntil { dialogText().contains(activity.getString(R.string.configuration_success)) }
        val saved = PreferencesHelper.playbackSavedCameras.values.map { it.channel to it.device.ip }
        assertEquals(listOf(2L to "127.0.0.1", 0L to "127.0.0.1"), saved)
    }

    /** In the grid, the pause button pauses the page's cameras and a second press plays them again. */
    @Test
    fun gridPlaysAgainAfterAPause() {
        val phone = openPlayer { it.cameras.drop(2) }
        phone.step("allow")
        val activity = phone.current() as PlaybackActivity
        // The first cell's camera (the one the single view showed) is replaced by channel 0.
        phone.step("tap More options")
        phone.step("tap Edit")
        phone.step("tap videoView1")
        idleUntil(20_000) { phone.pump(); phone.find("Recorder") != null }
        phone.step("tap Recorder")
        phone.step("tap videoImageView")
        val cell = { activity.findViewById<ViewPager>(R.id.gridViewPager).findViewWithTag<View>(0).findViewById<PlayerVideoView>(R.id.videoView1) }
        val state = { cell().streamPlayer?.takeIf { it.camera.channel == 0L }?.state }
        idleUntil(20_000) { state() == DahuaStreamPlayer.PlayerState.PLAYING }
        phone.step("tap playPauseButton")
        idleUntil { state() == DahuaStreamPlayer.PlayerState.PAUSED }
        phone.step("tap playPauseButton")
        idleUntil { state() == DahuaStreamPlayer.PlayerState.PLAYING }
    }

    /** Signs in with a recorder and opens the player on the cameras chosen from it, as the dashboard does. */
    private fun openPlayer(cameras: (VideoDevice) -> List<Camera>): Device {
        signedInRecorder()
        val phone = Device(System.out)
        val app = RuntimeEnvironment.getApplication()
        app.startActivity(Intent(app, PlaybackActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putParcelableArrayListExtra("cameras", ArrayList(cameras(connectedRecorder()))))
        phone.pump()
        return phone
    }
}
