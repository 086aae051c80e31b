package br.com.pelretra.guardianrefactor.modules.main

import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.welcome.WelcomeActivity
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import device.Device
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import device.PhoneTestRunner

/** The splash routes a fresh install to sign-in and a stored session to the dashboard. */
@RunWith(PhoneTestRunner::class)
class StartTest {
    private val device = Device(System.out)

    @After
    fun stop() = device.stopStandIns()

    @Test
    fun freshInstallOpensTheWelcomeScreen() {
        device.startStandIns("cloud")
        device.setUpPhone()

        device.launch()

        assertTrue(device.current() is WelcomeActivity)
        assertFalse(SessionHelper.isUserLogged())
    }

    @Test
    fun storedSessionOpensTheDashboard() {
        device.startStandIns("cloud")
        device.setUpPhone()
        device.launch()
        device.step("tap loginButton")
        // Sign-in done: what the app keeps is the session; a later start finds it.
        assertTrue(SessionHelper.isUserLogged())
        // SignInTest shows a first sign-in passing the migration and news screens. These flags are
        // set by hand before the relaunch, so the second launch is judged on the stored session.
        PreferencesHelper.hasMigratedToV2 = true
        PreferencesHelper.needToUpdatePgmsName = false
        PreferencesHelper.hasOnboardingAlreadyDisplayed = true
        device.closeAll()
        // Cleared before the relaunch, so the check on hasLoadedResources below shows that this
        // launch loaded them again.
        SessionHelper.setHasLoadedResources(false)

        device.launch()

        assertTrue(device.current() is DashboardActivity)
        assertTrue(SessionHelper.hasLoadedResources)
    }
}
