package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.devices.DevicesFragment
import br.com.pelretra.integrador.modules.founddevices.FoundDevicesActivity
import br.com.pelretra.integrador.start.hosted
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.searchPanelsOnLoopback
import br.com.pelretra.integrador.start.signedInPlace
import br.com.pelretra.integrador.utils.cache.DiskLruImageCache
import br.com.pelretra.integrador.utils.custom_views.VideoThumbnailView
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.viewholders.SingleVideoViewHolder
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.error.ErrorHandler
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.WalledGardenInternetObservingStrategy
import device.Device
import device.PhoneTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubs.panel.PanelServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The phone's internet check: the walled-garden probe reaches the internet when the cloud stand-in
 * answers (the test machine has no outside network). Also the start command's.
 */
@Implements(WalledGardenInternetObservingStrategy::class)
class PhoneInternetShadow {
    @Implementation
    fun isConnected(host: String, port: Int, timeoutInMs: Int, httpResponse: Int, errorHandler: ErrorHandler): Boolean? = try {
        Socket().use { it.connect(InetSocketAddress(System.getProperty("integrador.cloud.host"), Integer.getInteger("integrador.cloud.port")!!), timeoutInMs) }
        true
    } catch (e: IOException) {
        false
    }
}

/** The devices tab's inline video preview and the LAN search it opens. */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class, PhoneInternetShadow::class])
class DevicesTabJobsTest {

    private var panels: PanelServer? = null

    @Before
    fun signInWithAPlace() {
        signedInPlace()
    }

    @After
    fun stopPanels() {
        panels?.stop()
    }

    // A camera's card plays it inline; pausing keeps its frame as the card's thumbnail. The card of
    // a recorder that refuses the password shows its error and Reconnect, which tries again.
    @Test
    fun cardPlaysTheCameraInlineAndKeepsItsSnapshot() {
        val camera = VideoDevice(VideoDevice.Type.CAMERA, "Camera da frente", "admin", "admin123", "127.0.0.2", 37777)
        camera.cameras.add(Camera("Frente", 0, camera))
        DevicesApiRepositoryImpl().createVideoDevice(camera, PreferencesHelper.selectedPlaceId)!!.blockingFirst()
        val refused = VideoDevice(VideoDevice.Type.DVR, "Gravador", "admin", "wrong", "127.0.0.1", 37777)
        refused.cameras.add(Camera("Entrada", 0, refused))
        DevicesApiRepositoryImpl().createVideoDevice(refused, PreferencesHelper.selectedPlaceId)!!.blockingFirst()
        val tab = hosted(DevicesFragment())
        idleUntil(30_000) { tab.getViewHolder(0) is SingleVideoViewHolder }
        val card = tab.getViewHolder(0) as SingleVideoViewHolder
        idleUntil(30_000) { card.itemView.findViewById<View>(R.id.cameraLayout).visibility == View.VISIBLE }
        assertFalse(card.itemView.findViewById<View>(R.id.deviceDisconnectedTextView).isShown)
        val thumbnail = card.itemView.findViewById<VideoThumbnailView>(R.id.videoView)

        thumbnail.findViewById<View>(R.id.playPauseButton).performClick()
        idleUntil(30_000) { card.streamPlayer?.state == DahuaStreamPlayer.PlayerState.PLAYING && thumbnail.isPlaying }
        Thread.sleep(1000) // watched for a moment before the pause
        thumbnail.findViewById<View>(R.id.playPauseButton).performClick()

        assertEquals(DahuaStreamPlayer.PlayerState.PAUSED, card.streamPlayer!!.state)
        assertTrue(DiskLruImageCache.getInstance().containsKey(card.streamPlayer!!.camera.thumbnailId))

        tab.requireView().findViewById<RecyclerView>(R.id.contentRecyclerView).scrollToPosition(1)
        val reconnect = { tab.getViewHolder(1)?.itemView?.findViewById<View>(R.id.reconnectButton) }
        idleUntil(30_000) { reconnect()?.isShown == true }
        reconnect()!!.performClick()
        idleUntil(30_000) { reconnect()?.isShown == true }
    }

    // The add button of the dashboard searches the network and lists the recorder and the AMT 8000, found on
    // loopback; the up arrow goes back. Before it, with the devices list swiped to its end, the last card lies clear of
    // the button (the list's spacer below it).
    @Test
    fun addButtonSearchesTheNetworkForRecordersAndPanels() {
        searchPanelsOnLoopback()
        panels = PanelServer.start(0, PanelServer.parsePanels(PanelServer.DEFAULT_PANELS), 17864, 17865)
        val device = Device(System.out)
        device.wifi(true)
        for (name in listOf("Camera da frente", "Camera dos fundos")) {
            val camera = VideoDevice(VideoDevice.Type.CAMERA, name, "admin", "admin123", "127.0.0.2", 37777)
            camera.cameras.add(Camera("Frente", 0, camera))
            DevicesApiRepositoryImpl().createVideoDevice(camera, PreferencesHelper.selectedPlaceId)!!.blockingFirst()
        }
        PreferencesHelper.hasFirstPlace = true // as the first place's screen leaves it
        device.launch()
        device.step("allow") // the dashboard asks for storage as it opens
        val list = device.current()!!.findViewById<RecyclerView>(R.id.contentRecyclerView)
        idleUntil(30_000) { list.adapter?.itemCount == 3 }
        // A finger swipes the list to its end.
        for (i in 0 until 20) if (list.canScrollVertically(1)) list.nestedScrollBy(0, list.height * 3 / 4).also { device.pump() }
        fun area(v: View) = Rect().also { v.getGlobalVisibleRect(it) }
        assertFalse(Rect.intersects(area(list.findViewHolderForAdapterPosition(1)!!.itemView), area(device.find("dashboardFab")!!)))
        device.step("tap dashboardFab")
        val search = device.current() as FoundDevicesActivity
        val found = { search.adapter.dataSource?.devices ?: emptyList() }
        idleUntil(60_000) {
            found().any { it is VideoDevice && it.ip == "127.0.0.1" } &&
                found().any { it is AlarmCentral && it.centralMac.replace(":", "").uppercase() == "001A3F008000" && it.ip == "127.0.0.1" }
        }
        // The toolbar's up arrow leaves the search.
        device.step("tap Navigate up")
        assertTrue(search.isFinishing || search.isDestroyed)
    }
}
