package br.com.pelretra.guardianrefactor.account

import android.widget.CompoundButton
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.settings.SettingsActivity
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import device.PhoneTestRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** A setting changed on the settings screen is saved to the cloud and survives a relaunch. */
@RunWith(PhoneTestRunner::class)
class SettingsJobTest {

    @Test
    fun aSettingSurvivesARelaunch() {
        val cloud = CloudSession.start()
        CloudSession.signIn(cloud)
        SessionHelper.getUserDataSingle().blockingGet()
        assertTrue(SettingsManager.isIvsDrawingEnabled())

        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val ivsSwitch = screen.findViewById<CompoundButton>(R.id.ivsSwitchBtn)
        assertTrue(ivsSwitch.isChecked)
        // A finger on the row's title.
        device.Device(System.out).tap(screen.findViewById<android.view.View>(R.id.ivsTitle))
        CloudSession.waitUntil { !ivsSwitch.isChecked }

        // A relaunch: the settings in memory are gone and the start loads the user's data again.
        SettingsManager.clearUserSettings()
        SessionHelper.getUserDataSingle().blockingGet()
        assertFalse(SettingsManager.isIvsDrawingEnabled())
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertFalse(again.findViewById<CompoundButton>(R.id.ivsSwitchBtn).isChecked)
    }
}
