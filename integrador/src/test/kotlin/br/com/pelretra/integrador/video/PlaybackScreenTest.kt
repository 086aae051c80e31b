package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.playback.PlaybackActivity
import br.com.pelretra.integrador.modules.video.PlayerVideoView
import br.com.pelretra.integrador.start.dialogText
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import android.view.SurfaceView
import android.view.View
import com.company.PlaySDK.IPlaySDK
import br.com.pelretra.integrador.start.connectedRecorder
import br.com.pelretra.integrador.start.resetRecorders
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import br.com.pelretra.integrador.utils.FileManager
import java.io.File
import org.robolectric.annotation.Config

/**
 * Job 38: the player screen opens on a recorder's camera and plays its live channel; in grid mode the
 * camera set is saved and loaded.
 */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class PlaybackScreenTest {

    @Before
    fun setUp() {
        resetRecorders()
    }

    @Test
    fun playerShowsTheCamerasLiveChannel() {
        val device = connectedRecorder()
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaybackActivity::class.java)
            .putParcelableArrayListExtra("cameras", arrayListOf(device.cameras[2]))
        val activity = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup().get()

        val player = activity.findViewById<PlayerVideoView>(R.id.singleVideoView)
        // Playing, with a frame on show (the player plays before its first frame arrives; a picture needs one).
        idleUntil(20_000) { IPlaySDK.frameOn(player.findViewById<SurfaceView>(R.id.videoView).holder.surface) != null }
        assertEquals(2L, player.streamPlayer!!.camera.channel)

        // Storage (for pictures and clips), asked for as the screen opens through RxPermissions' fragment: the
        // system's answer reaches the fragment; denied, the app says so; allowed, the picture button saves a picture
        // and the record button, pressed twice, a clip.
        val ask = shadowOf(activity).nextStartedActivity
        val names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        idleUntil { dialogText().contains(activity.getString(R.string.permission_not_granted_message)) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names!!)
        activity.findViewById<View>(R.id.videoToolbarPictureButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.save_picture_message) }
        activity.findViewById<View>(R.id.videoToolbarRecVideoButton).performClick()
        idleUntil { File(FileManager.getVideoPath()).listFiles()!!.any { it.length() > 0 } }
        activity.findViewById<View>(R.id.videoToolbarRecVideoButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.saved_video_record_message) }
        assertEquals(listOf("jpg", "mp4"), listOf(FileManager.getImagePath(), FileManager.getVideoPath()).map { File(it).listFiles()!!.single().extension })

        activity.findViewById<View>(R.id.videoToolbarGridButton).performClick()
        shadowOf(activity).clickMenuItem(R.id.menuSave)
        idleUntil { dialogText().contains(activity.getString(R.string.configuration_success)) }
        val saved = PreferencesHelper.playbackSavedCameras.values.single()
        assertEquals(2L to "127.0.0.1", saved.channel to saved.device.ip)
    }
}
