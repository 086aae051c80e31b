package br.com.pelretra.integrador.start

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceType
import br.com.pelretra.integrador.modules.about.AboutFragment
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.firstPlace.FirstPlaceActivity
import br.com.pelretra.integrador.modules.settings.SettingsActivity
import br.com.pelretra.integrador.utils.enums.LanguageType
import br.com.pelretra.integrador.utils.helpers.ConnectionHelper
import br.com.pelretra.integrador.utils.custom_views.MyPlacesList
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.SettingsApiRepositoryImpl
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.robolectric.android.controller.ActivityController
import java.net.ServerSocket
import java.time.Duration
import br.com.pelretra.integrador.modules.login.LoginActivity
import br.com.pelretra.integrador.modules.onboarding.OnboardingActivity
import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import device.Device
import device.PhoneTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.cloud.CloudServer

@RunWith(PhoneTestRunner::class)
class SessionAndAppJobsTest {

    companion object {
        // Before the application starts: the app reads the cloud settings once.
        @JvmStatic
        @org.junit.BeforeClass
        fun startCloud() {
            TestCloud.server
        }
    }

    @Before
    fun cloud() {
        TestCloud.server
    }

    // A call answered 401 refreshes the tokens in the background.
    @Test
    fun staleTokenIsRefreshedOn401() {
        TestCloud.signIn()
        val before = PreferencesHelper.accessToken
        TestCloud.server.expireTokens()

        val failed = AuthenticationApiRepositoryImpl().fetchProfile()!!.map { true }.onErrorReturnItem(false).blockingFirst()
        assertFalse(failed)
        idleUntil { PreferencesHelper.accessToken != before }
        assertNotEquals(before, PreferencesHelper.accessToken)
        assertEquals("New User", AuthenticationApiRepositoryImpl().fetchProfile()!!.blockingFirst().name)
    }

    // Signed in on another phone (code 3021), the session check sends the user back to welcome.
    @Test
    fun signInOnAnotherPhoneForcesLogout() {
        val email = TestCloud.newUser()
        TestCloud.signIn(email)
        TestCloud.server.loginOnOtherPhone(CloudServer.INTEGRADOR, email, "Other", "Phone X")

        // The app's session timer runs its first check when the application starts.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).clearNextStartedActivities()
        app.onCreate()
        var started: Intent? = null
        idleUntil { started = shadowOf(app).nextStartedActivity; started != null }
        assertEquals(WelcomeActivity::class.java.name, started?.component?.className)
        assertTrue(started!!.getBooleanExtra("anotherLogin", false))
        assertEquals("Other", started!!.getStringExtra("mobileName"))

        // The welcome screen clears the session and says why.
        Robolectric.buildActivity(WelcomeActivity::class.java, started).setup()
        assertFalse(PreferencesHelper.isLoggedIn())
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    // Onboarding, skipped and confirmed, ends on welcome and is not shown again.
    @Test
    fun onboardingSkipGoesToWelcome() {
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        onboarding.findViewById<View>(R.id.btnSkip).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(onboarding).nextStartedActivity?.component?.className)
        assertFalse(PreferencesHelper.shouldShowOnboarding)
    }

    // About shows the version and opens the manual in the browser.
    @Test
    fun aboutOpensTheManual() {
        val host = hosted(AboutFragment()).requireActivity()
        assertEquals(host.getString(R.string.version, "1.4", 2007291024),
            host.findViewById<android.widget.TextView>(R.id.versionTextView).text.toString())
        host.findViewById<View>(R.id.manualAndFaqButton).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started?.action)
        assertTrue(started?.data.toString().contains("manual"))
    }

    // The app creates its two notification channels and logs each screen to analytics.
    @Test
    fun channelsAndScreenAnalytics() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val ids = manager.notificationChannels.map { it.id }
        assertTrue(ids.contains(context.getString(R.string.default_notification_channel_id)))
        assertTrue(ids.contains(context.getString(R.string.alarm_notification_channel_id)))

        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").any { it.msg.contains("&cd=Welcome") })
    }

    // A screen's one resume reaches the app's activity callbacks once.
    @Test
    fun aResumeIsDispatchedOnce() {
        var resumes = 0
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(android.app.Application.ActivityLifecycleCallbacks::class.java)) { _, m, _ -> if (m.name == "onActivityResumed") resumes++; null }
            as android.app.Application.ActivityLifecycleCallbacks)
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertEquals(1, resumes)
    }

    /** The dashboard as the start chain opens it, showing the signed-in user's one place. */
    private fun dashboardWithAPlace(): ActivityController<DashboardActivity> {
        PlacesApiRepositoryImpl().createPlace(Place(null, "Casa", PlaceType(1)))!!.blockingFirst()
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        idleUntil { controller.get().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title == "Casa" }
        return controller
    }

    private fun shows(activity: android.app.Activity, text: String): Boolean {
        fun walk(v: View): Boolean = (v is TextView && v.isShown && v.text.toString() == text) ||
            (v is android.view.ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) })
        return walk(activity.window.decorView)
    }

    // With three places (the menu adds "See more"), Menu, Sign out and Yes, tapped as a finger from the
    // launcher, end the session and open welcome.
    @Test
    fun signOutFromTheMenu() {
        TestCloud.signIn()
        for (name in listOf("Casa", "Loja", "Sitio")) PlacesApiRepositoryImpl().createPlace(Place(null, name, PlaceType(1)))!!.blockingFirst()
        PreferencesHelper.hasFirstPlace = true
        val device = Device(System.out)
        device.setUpPhone()
        val dashboard = device.launch()
        device.step("allow")
        // The dashboard asks the cloud for the places as it starts; the menu lists them once the answer is in.
        device.waitUntil { device.current()?.findViewById<MyPlacesList>(R.id.myPlacesList)?.places?.size == 3 }
        for (step in listOf("tap Menu", "tap logoutButtonLayout", "tap Yes")) device.step(step)
        device.waitUntil { device.current() is WelcomeActivity }
        assertTrue("welcome on a new task", dashboard.isDestroyed)
        assertFalse(PreferencesHelper.isLoggedIn())
        assertTrue(PreferencesHelper.places.isEmpty())
        device.closeAll()
    }

    // On the first-place screen the up button offers to sign out instead of going back. The rule
    // it rests on: sign-out clears the stored data but keeps the language and the onboarding flag.
    @Test
    fun signOutFromTheFirstPlaceScreen() {
        TestCloud.signIn()
        val first = Robolectric.buildActivity(FirstPlaceActivity::class.java).setup().get()
        PreferencesHelper.selectedLang = "es"
        PreferencesHelper.shouldShowOnboarding = false
        val toolbar = first.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(first.getString(R.string.logout), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        var started: Intent? = null
        idleUntil { started = shadowOf(first).nextStartedActivity; started != null }
        assertEquals(WelcomeActivity::class.java.name, started?.component?.className)
        assertFalse(PreferencesHelper.isLoggedIn())
        assertEquals(null, PreferencesHelper.userEmail)
        assertEquals("es", PreferencesHelper.selectedLang)
        assertFalse(PreferencesHelper.shouldShowOnboarding)
    }

    // Settings from the sliding menu. The emergency number is saved in the cloud; a new language
    // restarts settings and then the dashboard in it; both settings are there after a relaunch.
    @Test
    fun settingsSurviveARelaunch() {
        TestCloud.signIn()
        val dashboard = dashboardWithAPlace()
        tapInMenu(dashboard.get(), R.id.settingsButtonLayout)
        val intent = shadowOf(dashboard.get()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent?.component?.className)
        dashboard.pause()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()

        settings.findViewById<View>(R.id.emergencyNumberCard).performClick()
        val input = ShadowDialog.getLatestDialog() as MaterialDialog
        input.inputEditText!!.setText(" 190 ")
        input.getActionButton(DialogAction.POSITIVE).performClick()
        idleUntil { settings.findViewById<TextView>(R.id.emergencyNumberText).text.toString() == "190" }
        assertEquals("190", SettingsApiRepositoryImpl().fetchSettings()!!.blockingFirst().data.emergencyNumber)

        shadowOf(android.os.Looper.getMainLooper()).idle()
        settings.findViewById<Spinner>(R.id.languageSpinnerView).setSelection(LanguageType.SPANISH.position())
        idleUntil { settings.isFinishing }
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, restart?.component?.className)

        dashboard.resume()
        assertTrue(dashboard.get().isFinishing)
        assertTrue(shadowOf(dashboard.get()).nextStartedActivity!!.getBooleanExtra("languageChangedMessage", false))

        val relaunched = Robolectric.buildActivity(SettingsActivity::class.java, restart).setup().get()
        assertEquals("es", relaunched.resources.configuration.locales[0].language)
        assertEquals(LanguageType.SPANISH.position(), relaunched.findViewById<Spinner>(R.id.languageSpinnerView).selectedItemPosition)
        assertEquals("190", relaunched.findViewById<TextView>(R.id.emergencyNumberText).text.toString())
    }

    /**
     * Runs the block with the app's cloud probe on a closed loopback port and its internet probe through a
     * loopback proxy (never out), as the application sets them up when it starts.
     */
    private fun withCloudDown(proxyPort: Int, block: (cloudPort: Int) -> Unit) {
        val cloudPort = ServerSocket(0).use { it.localPort }
        val settings = mapOf("integrador.cloud.port" to "$cloudPort", "http.proxyHost" to "127.0.0.1", "http.proxyPort" to "$proxyPort")
        val before = settings.keys.associateWith { System.getProperty(it) }
        settings.forEach { (key, value) -> System.setProperty(key, value) }
        try {
            ConnectionHelper.initConnectionHelper()
            block(cloudPort)
        } finally {
            before.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        }
    }

    private fun passTime(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    // With the cloud out of reach and no internet, a screen warns until the cloud answers again.
    @Test
    fun connectivityWarningUntilTheCloudAnswers() = withCloudDown(ServerSocket(0).use { it.localPort }) { cloudPort ->
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val warning = login.getString(R.string.no_internet_connection)
        idleUntil { shows(login, warning) }

        ServerSocket(cloudPort).use {
            idleUntil { passTime(100); !shows(login, warning) }
        }
        assertTrue(login.shouldShowSnackBar())
    }

    // With the internet up and the cloud down, a screen warns only at its 5th failed check.
    @Test
    fun cloudWarningAtTheFifthFailedCheck() {
        val probes = java.util.concurrent.atomic.AtomicInteger()
        // Answers the internet probe as the probed page does (204), as the proxy.
        val internet = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        internet.createContext("/") { it.sendResponseHeaders(204, -1); it.close(); probes.incrementAndGet() }
        internet.start()
        try {
            withCloudDown(internet.address.port) {
                val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
                val warning = screen.get().getString(R.string.no_cloud_connection)
                for (check in 1..5) {
                    if (check > 1) screen.pause().resume()
                    idleUntil { probes.get() == check }
                    passTime(500)
                    assertEquals("check $check", check == 5, shows(screen.get(), warning))
                }
            }
        } finally {
            internet.stop(0)
        }
    }
}
