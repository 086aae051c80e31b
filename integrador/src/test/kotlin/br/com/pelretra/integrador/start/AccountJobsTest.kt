package br.com.pelretra.integrador.start

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.firstPlace.FirstPlaceActivity
import br.com.pelretra.integrador.modules.forgotPassword.ForgotPasswordActivity
import br.com.pelretra.integrador.modules.login.LoginActivity
import br.com.pelretra.integrador.modules.register.RegisterActivity
import br.com.pelretra.integrador.modules.root.RootActivity
import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import android.app.Activity
import device.Device
import device.WebViewShadow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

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

    private fun nextStarted(activity: android.app.Activity): Intent? = shadowOf(activity).nextStartedActivity

    // A fresh install starts on the welcome screen; two quick taps on the logo show the version.
    @Test
    fun freshInstallStartsOnWelcome() {
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertEquals(WelcomeActivity::class.java.name, nextStarted(root)?.component?.className)

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.imgLogo).performClick()
        welcome.findViewById<View>(R.id.imgLogo).performClick()
        assertEquals("Version 1.4 (2007291024)", ShadowToast.getTextOfLatestToast())

        welcome.findViewById<View>(R.id.btnGoToLogin).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(welcome)?.component?.className)
    }

    // Sign in with e-mail and password; a new account has no place, so the first-place screen opens.
    @Test
    fun signInStoresTheSessionAndAsksForTheFirstPlace() {
        val email = TestCloud.newUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordEditText).setText(TestCloud.PASSWORD)
        assertTrue(login.findViewById<Button>(R.id.loginButton).isEnabled)
        login.findViewById<View>(R.id.loginButton).performClick()

        var started: Intent? = null
        idleUntil { started = nextStarted(login); started != null }
        assertEquals(FirstPlaceActivity::class.java.name, started?.component?.className)
        assertTrue(PreferencesHelper.isLoggedIn())
        assertEquals(email, PreferencesHelper.userEmail)
    }

    // The rule sign-in rests on: a malformed e-mail is refused before any call, an empty one never enables the button.
    @Test
    fun emptyOrMalformedEmailIsRefused() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.passwordEditText).setText("secret12")
        assertFalse(login.findViewById<Button>(R.id.loginButton).isEnabled)

        login.findViewById<EditText>(R.id.emailEditText).setText("not-an-email")
        login.findViewById<View>(R.id.loginButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(login.getString(R.string.email_validation_error_message),
            login.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.emailInputLayout).error)
        assertNull(nextStarted(login))
        assertFalse(PreferencesHelper.isLoggedIn())
    }

    // An unvalidated account (code 5201) is offered the validation e-mail again.
    @Test
    fun unvalidatedAccountCanResendTheValidationEmail() {
        val email = TestCloud.newUser(validated = false)
        val login = TestCloud.tapSignIn(email)

        val resend = login.findViewById<View>(R.id.resendValidationButton)
        idleUntil { resend.visibility == View.VISIBLE }
        val before = TestCloud.server.validationLink(email)
        resend.performClick()
        idleUntil { TestCloud.server.validationLink(email) != before }
        assertFalse(PreferencesHelper.isLoggedIn())
    }

    // Create an account; after the success message the sign-in screen opens with the e-mail.
    @Test
    fun registerOpensSignInWithTheNewEmail() {
        val email = "new${System.nanoTime()}@example.com"
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.nameEditText).setText("Ana Maria")
        register.findViewById<EditText>(R.id.emailEditText).setText(email)
        register.findViewById<EditText>(R.id.passwordEditText).setText(TestCloud.PASSWORD)
        register.findViewById<View>(R.id.registerButton).performClick()

        idleUntil { register.dialog?.isShowing == true }
        register.dialog?.dismiss()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = nextStarted(register)
        assertEquals(LoginActivity::class.java.name, started?.component?.className)
        assertEquals(email, started?.getStringExtra("username"))
    }

    /**
     * What Google's sign-in screen returns for the account chosen: the account with its ID token, which
     * the cloud stand-in reads as "google:<e-mail>". Built with the library's own reader of a stored account.
     */
    private fun googleAccountChosen(email: String): Intent {
        val account = GoogleSignInAccount.zaa("""{"id":"1","tokenId":"google:$email","email":"$email",
            "displayName":"Google User","expirationTime":${System.currentTimeMillis() / 1000 + 3600},
            "obfuscatedIdentifier":"1","grantedScopes":[]}""")
        return Intent().putExtra("googleSignInAccount", account)
    }

    // Google sign-in. The chosen Google account is exchanged for the app's session; a new
    // account has no place, so the first-place screen opens.
    @Test
    fun googleSignInExchangesTheAccountForASession() {
        val email = "google${System.nanoTime()}@example.com"
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.btnGoogleLogin).performClick()
        val request = shadowOf(welcome).nextStartedActivityForResult
        assertEquals(223, request.requestCode)
        assertEquals(request.intent, nextStarted(welcome))

        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_OK, googleAccountChosen(email))
        var started: Intent? = null
        idleUntil { started = nextStarted(welcome); started != null }
        assertEquals(FirstPlaceActivity::class.java.name, started?.component?.className)
        assertEquals(email, AuthenticationApiRepositoryImpl().fetchProfile()!!.blockingFirst().email)
    }

    // A sign-in cancelled in Google's screen is only logged; the user stays signed out on welcome.
    @Test
    fun cancelledGoogleSignInStaysOnWelcome() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.btnGoogleLogin).performClick()
        val request = shadowOf(welcome).nextStartedActivityForResult
        nextStarted(welcome)
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", com.google.android.gms.common.api.Status(12501)))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(nextStarted(welcome))
        assertNull(welcome.dialog)
        assertFalse(PreferencesHelper.isLoggedIn())
    }

    // The Facebook button only says it is in progress.
    @Test
    fun facebookButtonIsInProgress() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.btnFacebookLogin).performClick()
        assertEquals("In progress", ShadowToast.getTextOfLatestToast())
    }

    // "forgot password" opens the reset page, whose form the app fills with the typed e-mail; sent empty,
    // the page stays with its error; sent with the e-mail, it has the cloud send the reset e-mail and the app says so.
    @Test
    @Config(shadows = [WebViewShadow::class])
    fun forgotPasswordOpensTheResetPage() {
        val email = TestCloud.newUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailEditText).setText(email)
        login.findViewById<View>(R.id.forgotPasswordButton).performClick()
        val started = nextStarted(login)
        assertEquals(ForgotPasswordActivity::class.java.name, started?.component?.className)
        val reset = Robolectric.buildActivity(ForgotPasswordActivity::class.java, started).setup().get()
        val webView = reset.findViewById<WebView>(R.id.webView)
        idleUntil { webView.visibility == View.VISIBLE }
        assertEquals("document.getElementById('username').value = \"$email\"", shadowOf(webView).lastEvaluatedJavascript)

        val device = Device(System.out)
        device.step("submit username=")
        assertTrue(Shadow.extract<WebViewShadow>(webView).describe().contains("Please specify email."))
        assertFalse(reset.dialog?.isShowing == true)
        device.step("submit username=$email")
        idleUntil { reset.dialog?.isShowing == true }
        assertEquals(1, TestCloud.server.passwordResets(email))
        assertEquals(View.GONE, webView.visibility)
    }

    // A signed-in user creates the first place, lands on the dashboard, and a
    // relaunch with the stored session goes straight there.
    @Test
    fun firstPlaceThenRelaunchGoesToTheDashboard() {
        TestCloud.signIn()

        val first = Robolectric.buildActivity(FirstPlaceActivity::class.java).setup().get()
        first.findViewById<EditText>(R.id.localNameEditText).setText("Casa")
        first.findViewById<View>(R.id.startButton).performClick()
        var started: Intent? = null
        idleUntil { started = nextStarted(first); started != null }
        assertEquals(DashboardActivity::class.java.name, started?.component?.className)
        assertTrue(PreferencesHelper.hasFirstPlace)
        assertTrue(PreferencesHelper.selectedPlaceId > 0)

        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertEquals(DashboardActivity::class.java.name, nextStarted(root)?.component?.className)
    }

    // A first place the cloud didn't make (a stale token) isn't taken as made; a relaunch asks again.
    @Test
    fun firstPlaceNotMadeIsAskedAgain() {
        TestCloud.signIn()
        TestCloud.server.expireTokens()

        val first = Robolectric.buildActivity(FirstPlaceActivity::class.java).setup().get()
        first.findViewById<EditText>(R.id.localNameEditText).setText("Casa")
        first.findViewById<View>(R.id.startButton).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        assertFalse(PreferencesHelper.hasFirstPlace)

        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertEquals(FirstPlaceActivity::class.java.name, nextStarted(root)?.component?.className)
    }
}
