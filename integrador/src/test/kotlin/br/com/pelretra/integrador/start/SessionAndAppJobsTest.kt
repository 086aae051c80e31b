package br.com.pelretra.integrador.start

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.about.AboutFragment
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.cloud.CloudServer

@RunWith(RobolectricTestRunner::class)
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

    private fun signIn(email: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordEditText).setText(TestCloud.PASSWORD)
        login.findViewById<View>(R.id.loginButton).performClick()
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertTrue(PreferencesHelper.isLoggedIn())
    }

    // Job 9: a call answered 401 refreshes the tokens in the background.
    @Test
    fun staleTokenIsRefreshedOn401() {
        signIn(TestCloud.newUser())
        val before = PreferencesHelper.accessToken
        TestCloud.server.expireTokens()

        val failed = AuthenticationApiRepositoryImpl().fetchProfile()!!.map { true }.onErrorReturnItem(false).blockingFirst()
        assertFalse(failed)
        idleUntil { PreferencesHelper.accessToken != before }
        assertNotEquals(before, PreferencesHelper.accessToken)
        assertEquals("New User", AuthenticationApiRepositoryImpl().fetchProfile()!!.blockingFirst().name)
    }

    // Job 9: signed in on another phone (code 3021), the session check sends the user back to welcome.
    @Test
    fun signInOnAnotherPhoneForcesLogout() {
        val email = TestCloud.newUser()
        signIn(email)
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

    // Job 44: onboarding, skipped and confirmed, ends on welcome and is not shown again.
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

    // Job 43: about shows the version and opens the manual in the browser.
    @Test
    fun aboutOpensTheManual() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, AboutFragment()).commitNow()
        assertEquals(host.getString(R.string.version, "1.4", 2007291024),
            host.findViewById<android.widget.TextView>(R.id.versionTextView).text.toString())
        host.findViewById<View>(R.id.manualAndFaqButton).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started?.action)
        assertTrue(started?.data.toString().contains("manual"))
    }

    // Jobs 47 and 48: the app creates its two notification channels and logs each screen to analytics.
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
}
