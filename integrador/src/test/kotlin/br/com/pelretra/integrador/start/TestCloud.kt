package br.com.pelretra.integrador.start

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudServer

/**
 * The cloud stand-in, started once per Robolectric sandbox (class loader). A test class whose
 * @Config needs another sandbox starts its own, so the settings that point the app at the cloud
 * are applied again on each use.
 */
object TestCloud {
    private val started: CloudServer by lazy { CloudServer.start(0) }
    val server: CloudServer get() = started.also { it.applySettings() }

    const val PASSWORD = "Test1234"

    private var counter = 0

    /** A new validated account, so each test starts from its own data. */
    fun newUser(validated: Boolean = true): String {
        val email = "user${System.nanoTime()}${counter++}@example.com"
        server.addUser(email, PASSWORD, "New User", validated)
        return email
    }
}

/** Runs the main looper until the condition holds (the app's calls answer on background threads). */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    if (!condition()) throw AssertionError("condition not reached in $timeoutMs ms; dialog: " + dialogText())
}

/** The texts of the latest dialog (for failure messages). */
fun dialogText(): String {
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() ?: return "none"
    val texts = mutableListOf<String>()
    fun walk(v: android.view.View?) {
        if (v is android.widget.TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(dialog.window?.decorView)
    return texts.joinToString(" | ") + " showing=" + dialog.isShowing
}

/** Opens the dashboard's sliding menu with the toolbar's menu button, then taps the entry (its row when it is a text). */
fun tapInMenu(dashboard: android.app.Activity, entry: Int) {
    val toolbar = dashboard.findViewById<androidx.appcompat.widget.Toolbar>(br.com.pelretra.integrador.R.id.toolbar)
    (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it.contentDescription == "Menu" }.performClick()
    val view = dashboard.findViewById<android.view.View>(entry)
    if (!view.isShown) throw AssertionError("menu entry not shown")
    (if (view.hasOnClickListeners()) view else view.parent as android.view.View).performClick()
}
