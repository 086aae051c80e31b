/*
 * Checks the web interface of a recorder known only by its cloud serial. The recorder is reached
 * through a tunnel from a local port to the simulated DVR, the page signs in and loads, and
 * destroying the screen closes the tunnel. The test builds the settings and web activities itself
 * with Robolectric, handing over the intent the first one started. It reads the page through
 * WebViewShadow and removes recorder 73 afterwards.
 */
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
import device.WebViewShadow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import stubs.recorder.Recorder

/**
 * The recorder's settings menu opens its web interface; a recorder reached by its cloud
 * serial is shown through a P2P tunnel to its HTTP port, closed when the screen closes. Its page
 * comes through the tunnel; signed in as the app's script does, the device's page shows.
 */
@RunWith(RobolectricTestRunner::class)
class WebInterfaceJobTest {

    @After
    fun stop() {
        // 73 is the id the test gives its recorder. blockingGet waits until removal ends.
        VideoManager.removeVideoDeviceById(73).blockingGet()
    }

    @Test
    @Config(shadows = [WebViewShadow::class])
    fun aCloudRecorderIsShownThroughATunnel() {
        CloudSession.start()
        Recorder.reset()
        // Its serial is the only address the recorder model below is given.
        val dvr = Recorder.find("127.0.0.1", 37777)
        // Removed as the app removes a device, if another test left it in memory.
        VideoManager.getVideoDeviceByDeviceId(dvr.serial)?.let { VideoManager.removeVideoDeviceById(it.getId).blockingGet() }
        // With no ip and only the cloud enabled, CONNECT is expected to answer P2P.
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
        val device = Device(System.out)
        device.tap(settings.getString(R.string.web_interface_menu_title))
        // Robolectric only records the started intent, so the web activity is built and set up
        // from it by hand.
        val web = Robolectric.buildActivity(WebInterfaceActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        val webView = web.get().findViewById<WebView>(R.id.webView)
        val page = Shadow.extract<WebViewShadow>(webView)
        // Waits until the page shows the form with a username field.
        CloudSession.waitUntil { page.describe()?.contains("form username") == true }

        val url = android.net.Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("127.0.0.1", url.host)
        assertSame(dvr, Recorder.tunnel(url.port))
        // The form is submitted with the recorder's credentials, then onPageFinished is called as
        // the page script calls it.
        device.step("submit username=admin&password=admin123")
        device.step("js JSInterface.onPageFinished")
        assertTrue(page.describe()!!.contains("CAM 1"))
        assertFalse("LoadingDialog" in device.dialogNames())
        // Taking the activity through pause, stop and destroy must close the tunnel, so afterwards
        // its port maps to nothing.
        web.pause().stop().destroy()
        assertNull(Recorder.tunnel(url.port))
    }
}
