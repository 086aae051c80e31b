/*
 * Opens screens one at a time, mostly with Robolectric.buildActivity rather than through
 * navigation, and checks what each one does. The checks cover flags in PreferencesHelper, settings
 * in SettingsManager and the cloud, or the intent the screen starts. Every test calls
 * CloudSession.start(), and those that need an account also sign in. Where a screen works
 * asynchronously, the test polls with CloudSession.waitUntil. Started intents are read back from
 * the activity's Robolectric shadow, which records them without opening the target. A following
 * screen is therefore built separately when its own behaviour is tested.
 */
package br.com.pelretra.guardianrefactor.account

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.about.AboutActivity
import br.com.pelretra.guardianrefactor.modules.about.licenses.LicensesActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.help.HelpActivity
import br.com.pelretra.guardianrefactor.modules.help.telephones.TelephonesListActivity
import br.com.pelretra.guardianrefactor.modules.help.telephones.TelephonesListAdapter
import br.com.pelretra.guardianrefactor.modules.migration.dataMigration.DataMigrationActivity
import br.com.pelretra.guardianrefactor.modules.migration.onboarding.OnboardingNewsActivity
import br.com.pelretra.guardianrefactor.modules.migration.onboarding.OnboardingNewsEnum
import br.com.pelretra.guardianrefactor.modules.settings.emergencyNumber.EmergencyNumberActivity
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.enums.HelpItem
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.SettingsRepository
import com.google.android.material.button.MaterialButton
import device.Device
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each screen, opened as the app opens it, does its work. */
@RunWith(PhoneTestRunner::class)
class ScreensJobsTest {

    @Test
    fun dataMigrationMovesTheUsersDataAndMarksItDone() {
        val cloud = CloudSession.start()
        CloudSession.signIn(cloud)
        // Reset before the screen opens, so the wait below can pass only because the migration ran
        // and set the flag again.
        PreferencesHelper.hasMigratedToV2 = false

        Robolectric.buildActivity(DataMigrationActivity::class.java).setup()
        CloudSession.waitUntil { PreferencesHelper.hasMigratedToV2 }
        // A finished migration also leaves needToUpdatePgmsName false.
        assertFalse(PreferencesHelper.needToUpdatePgmsName)
    }

    @Test
    fun theNewsAreShownOnceAndLeadToTheDashboard() {
        // Set to false so the screen shows the news; the assertion below then proves that opening
        // it records them as displayed.
        PreferencesHelper.hasOnboardingAlreadyDisplayed = false
        CloudSession.start()
        val screen = Robolectric.buildActivity(OnboardingNewsActivity::class.java).setup().get()

        val shown = texts(screen.findViewById(R.id.recyclerView))
        // Each of the first three OnboardingNewsEnum entries must have its text among the list's
        // rows.
        OnboardingNewsEnum.entries.take(3).forEach { assertTrue(shown.contains(screen.getString(it.newsItem))) }
        assertTrue(PreferencesHelper.hasOnboardingAlreadyDisplayed)

        screen.findViewById<View>(R.id.startToUseButton).performClick()
        // nextStartedActivity removes and returns the oldest recorded intent, which must be the
        // one the button's click started for the dashboard.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component?.className)
    }

    @Test
    fun theEmergencyNumberIsSaved() {
        val cloud = CloudSession.start()
        CloudSession.signIn(cloud)
        // Loads the user's data so SettingsManager holds the account's settings before the screen
        // edits them.
        SessionHelper.getUserDataSingle().blockingGet()

        val screen = Robolectric.buildActivity(EmergencyNumberActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.emergencyNumberEditText).setText("190")
        // The save button is taken to be the first MaterialButton among the window's views.
        views(screen.window.decorView).first { it is MaterialButton }.performClick()
        // The screen changes the shared settings at once; the cloud's copy changes when its reply comes.
        CloudSession.waitUntil { SettingsRepository().getUserSettings().blockingGet().emergencyNumber == "190" }

        assertEquals("190", SettingsManager.getEmergencyNumber())
    }

    @Test
    fun helpOpensTheFaqAndTheTelephoneList() {
        CloudSession.start()
        val screen = Robolectric.buildActivity(HelpActivity::class.java).setup().get()

        // Tapping the common questions row must start an ACTION_VIEW intent whose address contains
        // "faq".
        tapText(screen.window.decorView, screen.getString(R.string.common_questions))
        val faq = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, faq.action)
        assertTrue(faq.dataString!!.contains("faq"))

        // The telephone row is further down the list: the user scrolls to it.
        screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvHelpList).scrollToPosition(HelpItem.PHONE.ordinal)
        // The row is bound only after a layout pass following the scroll, so the test waits for
        // its text before tapping it.
        CloudSession.waitUntil { texts(screen.window.decorView).contains(screen.getString(R.string.telephone)) }
        tapText(screen.window.decorView, screen.getString(R.string.telephone))
        assertEquals(TelephonesListActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun theTelephoneListIsSearchedAndDials() {
        CloudSession.start()
        // A phone with a SIM whose line number has the area code 14 (Bauru), allowed to read it.
        val device = Device(System.out)
        device.setUpPhone()
        // Both phone permissions are granted before the screen is created, so it can read the line
        // number as it loads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        val screen = Robolectric.buildActivity(TelephonesListActivity::class.java).setup().get()
        val list = screen.findViewById<View>(R.id.rvTelephones)

        // Sorted by city: the highlighted rows first (the main support line, the caller's area), then the others
        // (by state: Maceió, Manaus).
        screen.findViewById<View>(R.id.chipCitySorter).performClick()
        val rows = (list as RecyclerView).adapter as TelephonesListAdapter
        // The adapter's items are compared directly as "state - city" for the first three rows;
        // the wait covers the sort being applied after the click.
        CloudSession.waitUntil { rows.items.take(3).map { "${it.state} - ${it.city}" } == listOf("Santa Catarina - São José", "São Paulo - Bauru", "Sergipe - Aracaju") }

        // The search bar below the list: a finger's tap there opens the keyboard, then the user types.
        device.tap("fill_searchView")
        // The tap alone must bring up the keyboard, before any text is typed.
        assertTrue(shadowOf(screen.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        device.type("fill_searchView", "Palmas")
        // The filter is judged by one number that must appear and one that must disappear once
        // "Palmas" is typed.
        CloudSession.waitUntil { texts(list).contains("(63) 0000-0018") && !texts(list).contains("(79) 0000-0002") }

        tapText(list, "(63) 0000-0018")
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries the number exactly as written in the row, under the "tel:"
        // scheme; ACTION_DIAL opens the dialer without placing the call.
        assertEquals("tel:(63) 0000-0018", dial.dataString)
    }

    @Test
    fun aboutOpensTermsAndTheLicences() {
        CloudSession.start()
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue(texts(screen.window.decorView).contains("App version"))

        tapText(screen.window.decorView, screen.getString(R.string.terms_of_use))
        val terms = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        // The terms link must carry a lang query parameter; its value is not checked.
        assertTrue(terms.data!!.getQueryParameter("lang") != null)

        tapText(screen.window.decorView, screen.getString(R.string.open_source_licenses))
        assertEquals(LicensesActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        // Built on its own, since the intent recorded above was only captured and opened nothing.
        val licences = Robolectric.buildActivity(LicensesActivity::class.java).setup().get()
        val list = licences.findViewById<View>(R.id.licensesRecyclerView)
        assertTrue(texts(list).contains("Retrofit"))
        tapText(list, "Retrofit")
        // Tapping a licence name expands it, so some licenseContent view in the list must now be
        // visible.
        assertTrue(views(list).any { it.id == R.id.licenseContent && it.visibility == View.VISIBLE })
    }
}
