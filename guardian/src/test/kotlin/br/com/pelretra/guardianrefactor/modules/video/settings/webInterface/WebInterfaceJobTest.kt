package br.com.pelretra.guardianrefactor.modules.video.settings.webInterface

import br.com.pelretra.guardianrefactor.modules.video.run
import android.content.Intent
import android.webkit.WebView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.modules.video.settings.VideoSettingsActivity
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.recorder.Recorder

/**
 * Job 73: the recorder's settings menu opens its web interface; a recorder reached by its cloud
 * serial is shown through a P2P tunnel to its HTTP port, closed when the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
class WebInterfaceJobTest {

    @After
    fun stop() {
        VideoManager.removeVideoDeviceById(73).blockingGet()
    }

    @Test
    fun aCloudRecorderIsShownThroughATunnel() {
        CloudSession.start()
        Recorder.reset()
        val dvr = Recorder.find("127.0.0.1", 37777)
        // Removed as the app removes a device, if another test left it in memory.
        VideoManager.getVideoDeviceByDeviceId(dvr.serial)?.let { VideoManager.removeVideoDeviceById(it.getId).blockingGet() }
        val recorder = VideoDevice(
            VideoDeviceModel(
                id = 73, name = "DVR", user = "admin", password = "admin123", serial = dvr.serial,
                connections = Connections(isCloudEnabled = true)
            )
        )
        VideoManager.addVideoDevice(recorder)
        assertEquals(ConnectionMethod.P2P, recorder.run(ChannelOperation.CONNECT))

        val settings = Robolectric.buildActivity(
            VideoSettingsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VideoSettingsActivity::class.java).putExtra("VIDEO_DEVICE_ID", recorder.getDeviceId)
        ).setup().get()
        Device(System.out).tap(settings.getString(R.string.web_interface_menu_title))
        val web = Robolectric.buildActivity(WebInterfaceActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        val webView = web.get().findViewById<WebView>(R.id.webView)
        CloudSession.waitUntil { shadowOf(webView).lastLoadedUrl != null }

        val (host, port) = shadowOf(webView).lastLoadedUrl.split(":")
        assertEquals("127.0.0.1", host)
        assertSame(dvr, Recorder.tunnel(port.toInt()))
        web.pause().stop().destroy()
        assertNull(Recorder.tunnel(port.toInt()))
    }
}
