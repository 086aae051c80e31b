package br.com.pelretra.integrador.start

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceType
import br.com.pelretra.integrador.modules.editplace.EditPlaceActivity
import br.com.pelretra.integrador.modules.editprofile.EditProfileActivity
import br.com.pelretra.integrador.modules.login.LoginActivity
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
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
        TestCloud.server
        email = TestCloud.newUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordEditText).setText(TestCloud.PASSWORD)
        login.findViewById<View>(R.id.loginButton).performClick()
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
    }

    private fun places(): List<Place> = PlacesApiRepositoryImpl().fetchPlaces()!!.blockingFirst()

    private fun addPlace(name: String) {
        val activity = Robolectric.buildActivity(NewPlaceActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.localNameEditText).setText(name)
        activity.findViewById<View>(R.id.addButton).performClick()
        idleUntil { activity.isFinishing }
    }

    // Job 16: a new place is created in the cloud.
    @Test
    fun addPlace() {
        addPlace("Loja")
        assertEquals(listOf("Loja"), places().map { it.name })
    }

    // Job 17: a place is renamed.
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

    // Job 15 and its rule: the only place can't be deleted; with two, one is deleted after confirmation.
    @Test
    fun lastPlaceCannotBeDeleted() {
        addPlace("Casa")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        val fragment = ManagePlaceFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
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

    // Job 11: the profile name is changed.
    @Test
    fun editProfileName() {
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        val name = activity.findViewById<EditText>(R.id.nameEditText)
        idleUntil { name.text.toString() == "New User" }
        name.setText("Renamed User")
        activity.findViewById<View>(R.id.saveButton).performClick()
        idleUntil { AuthenticationApiRepositoryImpl().fetchProfile()!!.blockingFirst().name == "Renamed User" }
    }

    // Job 12: the account password is changed; the new one signs in.
    @Test
    fun changePassword() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, UpdatePasswordFragment()).commitNow()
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
}
