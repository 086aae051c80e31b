/*
 * Drives the devices tab and the device camera grid against the simulated recorder with
 * Robolectric. Each test signs in, hosts DevicesFragment and waits until the first card is a
 * multi-video card. Where a test needs the grid, it takes the intent that "see more" started and
 * builds DeviceCamerasActivity from it by hand. Every check polls with idleUntil, so a condition
 * that never holds fails by timeout. The last test changes the stub's device list through a system
 * property, which it has to clear and reset afterwards.
 */
package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.view.View
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.devicecameras.DeviceCamerasActivity
import br.com.pelretra.integrador.modules.devices.DevicesFragment
import br.com.pelretra.integrador.start.hosted
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.signedInPlace
import br.com.pelretra.integrador.start.signedInRecorder
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.viewholders.MultipleVideoViewHolder
import device.PhoneTestRunner
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.recorder.Recorder

/** The video screens on the simulated recorder (127.0.0.1:37777, 4 channels). */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class VideoScreensTest {

    /** The recorder's card on the devices tab shows its cameras; "see more" lists them in the device's camera grid, whose Edit shows their channels. */
    @Test
    fun recorderCamerasAreListed() {
        signedInRecorder()
        val tab = hosted(DevicesFragment())
        // The first card becomes a MultipleVideoViewHolder only after the place's devices load, so
        // the wait allows 30 seconds.
        idleUntil(30_000) { tab.getViewHolder(0) is MultipleVideoViewHolder }
        val card = tab.getViewHolder(0)!!.itemView
        idleUntil(30_000) { card.findViewById<View>(R.id.camerasLayout).visibility == View.VISIBLE }
        card.findViewById<View>(R.id.seeMoreButton).performClick()
        // Robolectric records started activities instead of launching them, so the intent is read
        // back here and the screen is built from it.
        val intent = shadowOf(tab.requireActivity()).nextStartedActivity
        val activity = Robolectric.buildActivity(DeviceCamerasActivity::class.java, intent).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.deviceCamerasRecyclerView)
        // Four items, one for each channel of the simulated recorder.
        idleUntil(20_000) { list.adapter?.itemCount == 4 }
        // Each camera's channel label shows over its picture only while the grid is being edited.
        val labels = { (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.overlayLabel).isShown }.distinct() }
        // distinct() folds the cells into the set of their label states. So listOf(false) means at
        // least one cell is laid out and every laid-out cell hides its label.
        idleUntil { labels() == listOf(false) }
        shadowOf(activity).clickMenuItem(R.id.menuEdit)
        idleUntil { labels() == listOf(true) }
    }

    /** The grid turned while being edited stays in editing, labels shown. */
    @Test
    fun editingSurvivesARotation() {
        signedInRecorder()
        val tab = hosted(DevicesFragment())
        idleUntil(30_000) { tab.getViewHolder(0) is MultipleVideoViewHolder }
        tab.getViewHolder(0)!!.itemView.findViewById<View>(R.id.seeMoreButton).performClick()
        val screen = Robolectric.buildActivity(DeviceCamerasActivity::class.java, shadowOf(tab.requireActivity()).nextStartedActivity).setup()
        idleUntil(20_000) { screen.get().findViewById<RecyclerView>(R.id.deviceCamerasRecyclerView).adapter?.itemCount == 4 }
        shadowOf(screen.get()).clickMenuItem(R.id.menuEdit)
        // recreate() rebuilds the activity the way a turn does, so the list must be looked up
        // again on the new instance.
        val list = screen.recreate().get().findViewById<RecyclerView>(R.id.deviceCamerasRecyclerView)
        idleUntil(20_000) { list.childCount == 4 }
        // Runs posted main-thread work so the labels show the restored editing state before the
        // assert.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(true), (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.overlayLabel).isShown }.distinct())
    }

    /** A recorder of two channels fills two of its card's four places; the other two show no loading. */
    @Test
    fun twoChannelCardLeavesItsEmptyPlacesStill() {
        // Appends a two-channel DVR to the stub recorder's default devices, before the sign-in and
        // the connection below.
        System.setProperty("recorder.devices", Recorder.DEFAULT_DEVICES + ",127.0.0.3:37777/type=DVR/channels=2")
        try {
            val place = signedInPlace()
            val dvr = VideoDevice(VideoDevice.Type.DVR, "Recorder", "admin", "admin123", "127.0.0.3", 37777)
            // Connects to the new DVR before registering it under the signed-in place.
            DahuaSDK.getOrConnect(dvr).blockingFirst()
            DevicesApiRepositoryImpl().createVideoDevice(dvr, place.id!!)!!.blockingFirst()
            val tab = hosted(DevicesFragment())
            idleUntil(30_000) { tab.getViewHolder(0) is MultipleVideoViewHolder }
            val card = tab.getViewHolder(0)!!.itemView
            val places = listOf(R.id.videoView1, R.id.videoView2, R.id.videoView3, R.id.videoView4)
            // Checks all four places, so the two filled places must finish loading and the two
            // empty ones must show no spinner.
            idleUntil(30_000) { places.none { card.findViewById<View>(it).findViewById<View>(R.id.loadingProgressBar).isShown } }
        } finally {
            // Clearing the property and resetting the stub put later tests back on the default
            // devices.
            System.clearProperty("recorder.devices")
            Recorder.reset()
        }
    }
}
