package br.com.pelretra.integrador.start

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.editplace.EditPlaceActivity
import br.com.pelretra.integrador.modules.editprofile.EditProfileActivity
import br.com.pelretra.integrador.modules.manageplace.ManagePlaceFragment
import br.com.pelretra.integrador.modules.newplace.NewPlaceActivity
import br.com.pelretra.integrador.modules.updatePassword.UpdatePasswordFragment
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import device.PhoneTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.google.android.material.appbar.CollapsingToolbarLayout

@RunWith(PhoneTestRunner::class)
class PlacesAndProfileJobsTest {

    companion object {
        // Before the application starts: the app reads the cloud settings once.
        @JvmStatic
        @org.junit.BeforeClass
        fun startCloud() {
            TestCloud.server
        }
    }

    private lateinit var email: String

    @Before
    fun signIn() {
        email = TestCloud.newUser()
        TestCloud.signIn(email)
    }

    private fun places(): List<Place> = PlacesApiRepositoryImpl().fetchPlaces()!!.blockingFirst()

    // A new place is created in the cloud.
    @Test
    fun addPlace() {
        addPlace("Loja")
        assertEquals(listOf("Loja"), places().map { it.name })
    }

    // The screen turned while the place is being made closes once the cloud has it.
    @Test
    fun addPlaceTurnedClosesOnSuccess() {
        val screen = Robolectric.buildActivity(NewPlaceActivity::class.java).setup()
        screen.get().findViewById<EditText>(R.id.localNameEditText).setText("Loja")
        screen.get().findViewById<View>(R.id.addButton).performClick()
        screen.recreate()
        idleUntil { screen.get().isFinishing }
        assertEquals(listOf("Loja"), places().map { it.name })
    }

    // A place is renamed.
    @Test
    fun editPlace() {
        addPlace("Loja")
        val place = places().first()
        val intent = Intent().putExtra("place", place)
        val activity = Robolectric.buildActivity(EditPlaceActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.localNameEditText).setText("Escritorio")
        activity.findViewById<View>(R.id.saveButton).performClick()
        idleUntil { activity.isFinishing }
        assertEquals(listOf("Escritorio"), places().map { it.name })
    }

    // The only place can't be deleted; with two, one is deleted after confirmation.
    @Test
    fun lastPlaceCannotBeDeleted() {
        addPlace("Casa")
        val fragment = hosted(ManagePlaceFragment())
        idleUntil { fragment.adapter.itemCount == 1 }

        fragment.onDeletePlaceSelected(places().first())
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(1, places().size)

        addPlace("Praia")
        fragment.viewModel?.refreshItems()
        idleUntil { fragment.adapter.itemCount == 2 }
        fragment.onDeletePlaceSelected(places().first { it.name == "Praia" })
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE) != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { places().size == 1 }
        assertEquals("Casa", places().single().name)
    }

    // The profile name is changed.
    @Test
    fun editProfileName() {
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        val name = activity.findViewById<EditText>(R.id.nameEditText)
        idleUntil { name.text.toString() == "New User" }
        name.setText("Renamed User")
        activity.findViewById<View>(R.id.saveButton).performClick()
        idleUntil { AuthenticationApiRepositoryImpl().fetchProfile()!!.blockingFirst().name == "Renamed User" }
    }

    // The account password is changed; the new one signs in.
    @Test
    fun changePassword() {
        val host = hosted(UpdatePasswordFragment()).requireActivity()
        host.findViewById<EditText>(R.id.currentPasswordEditText).setText(TestCloud.PASSWORD)
        host.findViewById<EditText>(R.id.newPasswordEditText).setText("Other5678")
        host.findViewById<EditText>(R.id.confirmNewPasswordEditText).setText("Other5678")
        host.findViewById<View>(R.id.saveButton).performClick()

        idleUntil {
            AuthenticationApiRepositoryImpl().login(email, "Other5678", null)!!
                .map { true }.onErrorReturnItem(false).blockingFirst()
        }
        assertTrue(PreferencesHelper.isLoggedIn())
    }

    /**
     * The dashboard as sign-in opens it, with the places it read, once it shows its current place. (Started without them
     * it asks the cloud for them, and the answer, when it comes after a tap, puts the place screen back over the one tapped.)
     */
    private fun dashboard(): DashboardActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java)
            .putParcelableArrayListExtra("places", ArrayList(places()))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        idleUntil { dashboard.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title != null }
        return dashboard
    }

    // The sliding menu lists the places; tapping the other one makes it the current place.
    @Test
    fun switchPlaceFromTheMenu() {
        addPlace("Casa")
        addPlace("Loja")
        val dashboard = dashboard()
        val title = dashboard.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
        var other = ""
        idleUntil {
            other = dashboard.findViewById<TextView>(R.id.secondPlaceTextView).text.toString()
            other != title.title && other in listOf("Casa", "Loja")
        }

        tapInMenu(dashboard, R.id.secondPlaceTextView)
        idleUntil { title.title == other }
        assertEquals(places().first { it.name == other }.id, PreferencesHelper.selectedPlaceId)
        assertEquals(other, dashboard.findViewById<TextView>(R.id.firstPlaceTextView).text.toString())
    }

    // "Profile" in the sliding menu shows the account's name and e-mail.
    @Test
    fun profileFromTheMenu() {
        addPlace("Casa")
        val dashboard = dashboard()
        tapInMenu(dashboard, R.id.profileButtonLayout)
        idleUntil(30_000) { dashboard.findViewById<TextView>(R.id.nameTextView)?.text?.toString() == "New User" }
        assertEquals(email, dashboard.findViewById<TextView>(R.id.emailTextView).text.toString())
        // Editing the profile starts from its menu item.
        shadowOf(dashboard).clickMenuItem(R.id.menuEdit)
        assertEquals(EditProfileActivity::class.java.name, shadowOf(dashboard).nextStartedActivity?.component?.className)
    }

    // From the dashboard: "Manage places" lists the places; its FAB adds one.
    @Test
    fun managePlacesFromTheMenu() {
        addPlace("Casa")
        val dashboard = dashboard()
        tapInMenu(dashboard, R.id.managePlacesButtonLayout)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val fragment = dashboard.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as ManagePlaceFragment
        idleUntil { fragment.adapter.itemCount == 1 }
        dashboard.findViewById<View>(R.id.dashboardFab).performClick()
        assertEquals(NewPlaceActivity::class.java.name, shadowOf(dashboard).nextStartedActivity?.component?.className)
    }
}
