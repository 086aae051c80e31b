package br.com.pelretra.integrador.alarm

import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.debug.AMTDebugActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.panel.PanelServer

/** Job 45: the panel debug screen connects to its AMT 8000 and arms it. */
@RunWith(RobolectricTestRunner::class)
class AmtDebugScreenTest {

    private val server = PanelServer.start(0, PanelServer.parsePanels("AMT_8000/001A3F310A34/1234"), -1, 17765)

    @After
    fun stop() {
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    @Test
    fun connectsAndArms() {
        for (key in listOf("panel.relay.port", "panel.port")) System.setProperty(key, server.port().toString())
        for (key in listOf("panel.relay.host", "panel.host")) System.setProperty(key, "127.0.0.1")
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val activity = Robolectric.buildActivity(AMTDebugActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.statusTxt)
        activity.findViewById<android.view.View>(R.id.connectBtn).performClick()
        waitFor { status.text.startsWith("Connection") }
        assertTrue(status.text.toString(), status.text == "Connection Result: true")
        activity.findViewById<android.view.View>(R.id.activateBtn).performClick()
        waitFor { server.panel("001A3F310A34").isArmed() }
    }
}
