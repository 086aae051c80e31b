package br.com.pelretra.guardianrefactor.modules.welcome

import br.com.pelretra.guardianrefactor.BuildConfig
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.models.LogoutData
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import device.PhoneTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The version on the logo; the dialogs of a logout the user did not ask for. */
@RunWith(PhoneTestRunner::class)
class WelcomeJobsTest {
    private val device = Device(System.out)

    @Before
    fun start() {
        device.startStandIns("cloud")
        device.setUpPhone()
        device.launch()
    }

    @After
    fun stop() = device.stopStandIns()

    @Test
    fun doubleTapOnTheLogoShowsTheVersion() {
        device.step("doubletap constraintGuardianLogo")

        // Built from the version resource with this build's name and code, so the check holds for
        // any build.
        val expected = RuntimeEnvironment.getApplication()
            .getString(R.string.version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        assertEquals(expected, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signInOnAnotherPhoneEndsTheSessionWithItsDialog() {
        device.step("tap loginButton")
        assertTrue(SessionHelper.isUserLogged())

        // Another login with the other phone's name and model. pump lets the logout's work run.
        SessionHelper.tryToLogout(LogoutData(anotherLogin = true, mobileName = "Pixel", mobileModel = "8a"))
        device.pump()

        assertTrue(device.current() is WelcomeActivity)
        assertTrue(device.dialogNames().contains("AnotherLoginDialog"))
        assertTrue(!SessionHelper.isUserLogged())
    }

    @Test
    fun expiredLoginAndDeletedAccountShowTheirDialogs() {
        device.step("tap loginButton")
        SessionHelper.tryToLogout(LogoutData(tokenExpired = true), false)
        device.pump()
        assertTrue(device.dialogNames().contains("MessageDialog"))

        // Ok closes the expired-login message. Signing in again then lets the deleted-account
        // reason show its own dialog.
        device.step("tap Ok")
        device.step("tap loginButton")
        SessionHelper.tryToLogout(LogoutData(accountDeleted = true), false)
        device.pump()
        assertTrue(device.dialogNames().contains("AccountDeletedDialog"))
    }
}
