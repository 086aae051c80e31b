package br.com.pelretra.guardianrefactor.account

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.myAccount.MyAccountActivity
import br.com.pelretra.guardianrefactor.modules.welcome.WelcomeActivity
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import device.Device
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The menu from the app's start, as the user reaches it: the dashboard's menu shows the
 * account card, which opens the account screen; "Exit" logs out and returns to the welcome screen.
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MenuJobsTest {

    /** A returning user (data migrated, news seen) starts the app and opens the menu tab. */
    private fun startAtMenu(): Pair<Device, String> {
        val cloud = CloudSession.start()
        val email = CloudSession.newUser(cloud)
        CloudSession.signIn(cloud, email)
        PreferencesHelper.hasMigratedToV2 = true
        PreferencesHelper.hasOnboardingAlreadyDisplayed = true
        PreferencesHelper.needToUpdatePgmsName = false
        val device = Device(System.out)
        device.setUpPhone()
        device.launch()
        device.step("allow") // the system's dialog for notifications, asked for as the dashboard opens
        device.step("tap " + device.current()!!.getString(R.string.nav_item_menu))
        return device to email
    }

    @Test
    fun theAccountCardShowsTheAccountAndOpensMyAccount() {
        val (device, email) = startAtMenu()
        assertTrue(device.find(email) != null)
        assertTrue((device.find("pelretraAccountName") as android.widget.TextView).text.contains("Account Tester"))

        device.step("tap pelretraAccountCard")
        assertEquals(MyAccountActivity::class.java, device.current()!!.javaClass)
        assertTrue(device.find(email) != null)
    }

    @Test
    fun logoutReturnsToTheWelcomeScreen() {
        val (device, _) = startAtMenu()
        device.step("tap " + device.current()!!.getString(R.string.exit))
        device.step("tap " + device.current()!!.getString(R.string.yes))
        CloudSession.waitUntil { device.pump(); device.current() is WelcomeActivity }

        assertFalse(SessionHelper.isUserLogged())
        assertFalse(PreferencesHelper.isLogged)
    }
}
