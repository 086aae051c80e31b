package br.com.pelretra.integrador.start

import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import br.com.pelretra.integrador.SDK.DahuaSDK
import device.Device
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication
import stubs.recorder.Recorder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** The phone the start command plays (device.Device): its restart, and a finger's taps that can't land as aimed. */
@RunWith(PhoneTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PhoneTest {

    // "restart" after "allow": the app's new process (the runner runs this test again in it) asks for nothing on its
    // dashboard, and the recorder keeps the password the app gave it.
    @Test
    fun restartKeepsGrantsAndRecorders() {
        val firstProcess = System.getProperty("device.restore") == null
        val steps = File(System.getProperty("java.io.tmpdir"), "phone-restart-steps.txt")
        if (firstProcess) {
            Device.startCloud().addUser("phone@example.com", TestCloud.PASSWORD, "Phone", true)
            resetRecorders()
            assertTrue(DahuaSDK.updateDevicePassword(connectedRecorder(), "admin123", "Nova1234").firstOnMain())
            steps.writeText("tap btnGoToLogin\ntype emailEditText phone@example.com\ntype passwordEditText ${TestCloud.PASSWORD}\n" +
                "tap loginButton\nwait 1500\ntype localNameEditText Casa\ntap startButton\nwait 2000\nallow\nrestart\nwait 500\n")
        }
        val printed = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(printed, true))
        System.setProperty("steps", steps.path)
        try {
            Device.run("cloud")
        } finally {
            System.setOut(console)
            System.clearProperty("steps")
        }
        val screen = printed.toString()
        print(screen)
        if (firstProcess) {
            assertTrue(screen.contains("permission request:"))
        } else {
            assertTrue(screen.contains("DashboardActivity"))
            assertFalse(screen.contains("permission request:"))
            assertEquals("Nova1234", Recorder.find("127.0.0.1", 37777).users["admin"]!!.password)
            resetRecorders()
        }
    }

    // A tap on a view of no size or off the window says so; a modal dialog takes a tap outside it (this one, which
    // cancels on a touch outside, closes), so the screen behind gets none.
    @Test
    fun tapsThatCannotLandAsAimed() {
        val printed = ByteArrayOutputStream()
        val device = Device(PrintStream(printed, true))
        val host = appHost()
        var behind = false
        host.setContentView(LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(host).apply { text = "Behind"; setOnClickListener { behind = true } })
            addView(Button(host).apply { text = "Nothing" }, LinearLayout.LayoutParams(0, 0))
            addView(Button(host).apply { text = "Far"; translationY = 5000f })
        })
        device.step("tap Nothing")
        device.step("tap Far")
        val dialog = AlertDialog.Builder(host).setMessage("Sure?").show()
        device.step("tap Behind")
        assertTrue(printed.toString().contains("! zero size: Button"))
        assertTrue(printed.toString().contains("! off the window: Button"))
        assertFalse(behind)
        assertFalse(dialog.isShowing)
    }

    // A finger's step comes down on what the screen shows: right after a list's rows changed, the tap lands on the row
    // now holding the text (found among the rows not yet laid out again, it went to the item that had taken that row's place).
    @Test
    fun tapRightAfterAListChanged() {
        val host = appHost()
        val rows = ArrayAdapter(host, android.R.layout.simple_list_item_1, mutableListOf("Casa"))
        var tapped = ""
        host.setContentView(ListView(host).apply { adapter = rows; setOnItemClickListener { _, _, i, _ -> tapped = rows.getItem(i)!! } })
        val device = Device(System.out)
        device.waitFor(100)
        rows.insert("Loja", 0)
        device.step("tap Casa")
        assertEquals("Casa", tapped)
    }

    // "tap X in TEXT" takes X from the row holding TEXT, never from another row of the list: the row holding "Casa"
    // shows once scrolled to, and the row on screen whose text holds it ("Label: Casa") has no button.
    @Test
    fun tapInTheRowHoldingTheText() {
        val host = appHost()
        val rows = listOf("Galpao", "Label: Casa") + List(30) { "Zone $it" } + "Casa"
        var tapped = ""
        host.setContentView(ListView(host).apply { adapter = object : ArrayAdapter<String>(host, 0, rows) {
            override fun getView(i: Int, old: android.view.View?, parent: android.view.ViewGroup) = LinearLayout(host).apply {
                addView(android.widget.TextView(host).apply { text = rows[i] })
                if (' ' !in rows[i]) addView(Button(host).apply { text = "Options"; setOnClickListener { tapped = rows[i] } })
            }
        } })
        Device(System.out).step("tap Options in Casa")
        assertEquals("Casa", tapped)
    }

    // Back while a card's popup menu shows closes the popup only.
    @Test
    fun backClosesAPopupMenu() {
        val host = appHost()
        val options = Button(host).apply { text = "Options" }
        host.setContentView(options)
        var closed = false
        PopupMenu(host, options).apply { menu.add("Edit"); setOnDismissListener { closed = true } }.show()
        Device(System.out).step("back")
        assertTrue(closed)
        assertFalse(host.isFinishing)
    }

    // "menu" picks the item of an AppCompat popup menu (a place's options in Manage places), a finger tapping its row.
    @Test
    fun menuPicksAnAppCompatPopupItem() {
        val host = appHost()
        val options = Button(host).apply { text = "Options" }
        host.setContentView(options)
        var picked = ""
        androidx.appcompat.widget.PopupMenu(host, options).apply {
            menu.add("Edit")
            menu.add("Delete")
            setOnMenuItemClickListener { picked = it.title.toString(); true }
        }.show()
        Device(System.out).step("menu Delete")
        assertEquals("Delete", picked)
    }
}
