package br.com.pelretra.integrador.start

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceType
import br.com.pelretra.integrador.modules.login.LoginActivity
import br.com.pelretra.integrador.modules.newplace.NewPlaceActivity
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudServer
import stubs.panel.PanelServer
import stubs.recorder.Recorder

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

    /** The login screen with the account's e-mail and password typed and "sign in" tapped. */
    fun tapSignIn(email: String): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also {
        it.findViewById<EditText>(R.id.emailEditText).setText(email)
        it.findViewById<EditText>(R.id.passwordEditText).setText(PASSWORD)
        it.findViewById<View>(R.id.loginButton).performClick()
    }

    /** The account (a new one unless given) signed in through the login screen; the screen it opens is taken. */
    fun signIn(email: String = newUser()) {
        val login = tapSignIn(email)
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        shadowOf(login).nextStartedActivity
        assertTrue(PreferencesHelper.isLoggedIn())
    }
}

/** A place added through the new place screen. */
fun addPlace(name: String) {
    val activity = Robolectric.buildActivity(NewPlaceActivity::class.java).setup().get()
    activity.findViewById<EditText>(R.id.localNameEditText).setText(name)
    activity.findViewById<View>(R.id.addButton).performClick()
    idleUntil { activity.isFinishing }
}

/** The simulated recorder of stubs.recorder (127.0.0.1:37777, 4 channels). */
fun recorder(password: String = "admin123") = VideoDevice(VideoDevice.Type.DVR, "Recorder", "admin", password, "127.0.0.1", 37777)

/** The recorder, logged in (which reads its serial and cameras). */
fun connectedRecorder() = recorder().also { DahuaSDK.getOrConnect(it).blockingFirst() }

/** The simulated recorders back to their first state, with no connection kept from an earlier test. */
fun resetRecorders() {
    Recorder.reset()
    DahuaSDK.dvrConnections.clear()
}

/** Recorders reset, a new account signed in, and a new place of it made the current one. */
fun signedInPlace(): Place {
    resetRecorders()
    TestCloud.signIn()
    return PlacesApiRepositoryImpl().createPlace(Place(null, "Loja", PlaceType(1)))!!.blockingFirst()
        .also { PreferencesHelper.selectedPlaceId = it.id!! }
}

/** signedInPlace with the connected recorder saved in the place. */
fun signedInRecorder(): VideoDevice =
    DevicesApiRepositoryImpl().createVideoDevice(connectedRecorder(), signedInPlace().id!!)!!.blockingFirst()

/** Waits for the first item, running the main looper for the parts observed on it. */
fun <T> Observable<T>.firstOnMain(seconds: Long = 30): T {
    val observer = test()
    val end = System.currentTimeMillis() + seconds * 1000
    while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    observer.assertNoErrors()
    return observer.values().first()
}

/** Starts the panel stand-in with these panels and points the app at it, directly and through the relay. */
fun startPanels(panels: String = PanelServer.DEFAULT_PANELS): PanelServer =
    PanelServer.start(0, PanelServer.parsePanels(panels), -1, 17765).also { server ->
        for (key in listOf("panel.port", "panel.relay.port")) System.setProperty(key, server.port().toString())
        for (key in listOf("panel.host", "panel.relay.host")) System.setProperty(key, "127.0.0.1")
    }

/** startPanels for the app's screens: no panel manager kept from an earlier test, and the phone's id. */
/**
 * The app's panel searches kept on loopback, as the start command keeps them (the host's Wi-Fi has no subnet), on one
 * pair of discovery ports: Integrador's AMTSearcher reads them once, when a test of this JVM first searches.
 */
fun searchPanelsOnLoopback() {
    System.setProperty("panel.discovery.group", "239.255.82.87")
    System.setProperty("panel.discovery.port", "17864")
    System.setProperty("panel.discovery.reply.port", "17865")
    System.setProperty("panel.discovery.interface", "127.0.0.1")
    System.setProperty("panel.search.hosts", "127.0.0.1")
}

fun startPanelsForTheApp(panels: String = PanelServer.DEFAULT_PANELS): PanelServer = startPanels(panels).also {
    AlarmHelper.clearAll()
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
}

/** An activity in the app's theme, to hold a fragment or a card. */
fun appHost(): AppCompatActivity =
    Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also { it.setTheme(R.style.AppTheme) }

/** The fragment shown in the host. */
fun <F : Fragment> hosted(fragment: F, host: AppCompatActivity = appHost()): F =
    fragment.also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }

/** Waits until the activity starts another screen, and checks that it is this one. */
fun assertStarts(activity: Activity, screen: Class<*>) {
    idleUntil(30_000) { shadowOf(activity).peekNextStartedActivity() != null }
    assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component?.className)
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

/** Lets time pass on the phone (its clock and the real one), as the user waits, until the condition holds. */
fun device.Device.waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $timeoutMs ms").also { print() }
        waitFor(200)
    }
}
