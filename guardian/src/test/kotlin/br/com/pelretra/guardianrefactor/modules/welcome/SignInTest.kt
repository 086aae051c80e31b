package br.com.pelretra.guardianrefactor.modules.welcome

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import device.PhoneTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Sign-in through the account service (AppAuth) and the cloud's login. */
@RunWith(PhoneTestRunner::class)
class SignInTest {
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
    fun signInStoresTheSessionAndLandsOnTheDashboard() {
        device.step("tap loginButton")

        assertTrue(SessionHelper.isUserLogged())
        assertEquals("test@example.com", SessionHelper.wso2UserInfo?.email)
        // A first sign-in passes the data migration and the news on its way to the dashboard.
        device.step("tap continueButton")
        device.step("tap startToUseButton")
        assertTrue(device.current() is DashboardActivity)
    }

    @Test
    fun refusedSignInShowsTheAppsErrorAndStaysOnWelcome() {
        // The page step sets a wrong password before login is tapped.
        device.step("page username=test@example.com&password=wrong")
        device.step("tap loginButton")

        assertTrue(device.current() is WelcomeActivity)
        // The stored logged flag stays false after a refusal.
        assertFalse(PreferencesHelper.isLogged)
        assertEquals(
            RuntimeEnvironment.getApplication().getString(R.string.default_error_message),
            ShadowToast.getTextOfLatestToast()
        )
    }
}
