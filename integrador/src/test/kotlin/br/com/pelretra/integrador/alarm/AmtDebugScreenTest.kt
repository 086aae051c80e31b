/*
 * Tests the debug activity under Robolectric against a panel server started for each test. The
 * test stores an ANDROID_ID and taps connect. It waits for the status text, then taps activate and
 * waits until the server's panel reports armed.
 */
package br.com.pelretra.integrador.alarm

import android.provider.Settings
import android.widget.TextView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.debug.AMTDebugActivity
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.startPanels
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The panel debug screen connects to its AMT 8000 and arms it. */
@RunWith(RobolectricTestRunner::class)
class AmtDebugScreenTest {

    /**
     * The server is created with each test instance, and stop() shuts it down after every test.
     */
    private val server = startPanels("AMT_8000/001A3F310A34/1234")

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun connectsAndArms() {
        // This is written before the activity is built, so any ANDROID_ID lookup the activity
        // makes sees this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val activity = Robolectric.buildActivity(AMTDebugActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.statusTxt)
        activity.findViewById<android.view.View>(R.id.connectBtn).performClick()
        // The wait ends on any "Connection" text, true or false; the assert below tells them apart
        // and prints the actual text if it fails.
        idleUntil(20_000) { status.text.startsWith("Connection") }
        assertTrue(status.text.toString(), status.text == "Connection Result: true")
        activity.findViewById<android.view.View>(R.id.activateBtn).performClick()
        // Arming is confirmed on the server's panel, found by MAC, not through the activity's
        // views.
        idleUntil(20_000) { server.panel("001A3F310A34").isArmed() }
    }
}
