/*
 * Tests edits on the recorder returned by signedInRecorder. Before each test,
 * DahuaSDK.getOrConnect connects to that recorder and blocks until it is connected. One test
 * changes the recorder's password on the edit-password screen. It then checks the cloud record and
 * opens a fresh connection with the saved record. The other marks the recorder P2P in the cloud,
 * launches the app through device.Device, renames it through the card's menu and checks both the
 * cloud record and the dashboard card.
 */
package br.com.pelretra.integrador.video

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaDVRConnection
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.editVideoDevicePassword.EditVideoDevicePasswordActivity
import br.com.pelretra.integrador.modules.editVideoDevicePasswordSuccess.EditVideoDevicePasswordSuccessActivity
import br.com.pelretra.integrador.start.assertStarts
import br.com.pelretra.integrador.start.signedInRecorder
import br.com.pelretra.integrador.start.waitUntil
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import device.Device
import device.PhoneTestRunner
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** A cloud device edited and a device's own password changed, on a saved recorder. */
@RunWith(PhoneTestRunner::class)
class EditVideoDeviceJobsTest {

    private lateinit var device: VideoDevice

    /**
     * Waits for a connection to the recorder before each test, so the password screen starts
     * against a connected device.
     */
    @Before
    fun signInWithARecorder() {
        device = signedInRecorder()
        DahuaSDK.getOrConnect(device).blockingFirst()
    }

    @Test
    fun devicePasswordIsChangedOnTheRecorderAndInTheCloud() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditVideoDevicePasswordActivity::class.java)
            .putExtra("videoDevice", device)
        val activity = Robolectric.buildActivity(EditVideoDevicePasswordActivity::class.java, intent).setup().get()
        // The current password must be the recorder's present one, and the new password is typed
        // twice to match the confirm field.
        activity.findViewById<EditText>(R.id.currentPasswordEditText).setText("admin123")
        activity.findViewById<EditText>(R.id.newPasswordEditText).setText("Nova2024x")
        activity.findViewById<EditText>(R.id.confirmNewPasswordEditText).setText("Nova2024x")
        // Save opens a confirmation dialog; its positive button, pressed next, carries out the
        // change.
        activity.findViewById<View>(R.id.saveButton).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertStarts(activity, EditVideoDevicePasswordSuccessActivity::class.java)
        // device.id!! requires the recorder from signedInRecorder to have an id.
        val saved = DevicesApiRepositoryImpl().fetchVideoDevice(PreferencesHelper.selectedPlaceId, device.id!!)!!.blockingFirst()
        assertEquals("Nova2024x", saved.password)
        // A new connection built from the saved record uses the new password, so CONNECTED shows
        // that the recorder itself took the change.
        assertEquals(DahuaDVRConnection.State.CONNECTED, DahuaSDK.createConnection(saved).blockingFirst().state)
    }

    // The card of the recorder, a cloud (P2P) device, opens its form from the dashboard; the new name is saved
    // in the cloud and, after Ok, shows on the card. Tapped as a finger.
    @Test
    fun cloudDeviceIsEditedAndSaved() {
        // Marked P2P and pushed to the cloud before launch, so the dashboard loads the recorder as
        // a cloud device.
        device.isP2P = true
        DevicesApiRepositoryImpl().updateVideoDevice(PreferencesHelper.selectedPlaceId, device)!!.blockingFirst()
        PreferencesHelper.hasFirstPlace = true // as the first place's screen leaves it
        val phone = Device(System.out)
        phone.launch()
        phone.step("allow") // the dashboard asks for storage as it opens
        phone.waitUntil { phone.find("optionsButton") != null }
        // The steps must run in this order: card menu, Edit, rename, then addButton to save.
        for (step in listOf("tap optionsButton", "menu Edit", "type nameEditText Gravador do estoque", "tap addButton")) phone.step(step)
        // Waits for the success text, because the Ok button tapped next exists only in that
        // dialog.
        phone.waitUntil { phone.find(RuntimeEnvironment.getApplication().getString(R.string.edit_device_success)) != null }
        phone.step("tap Ok")
        val saved = DevicesApiRepositoryImpl().fetchVideoDevice(PreferencesHelper.selectedPlaceId, device.id!!)!!.blockingFirst()
        assertEquals("Gravador do estoque", saved.name)
        // After Ok, the dashboard must be the current screen and its card must show the new name.
        phone.waitUntil { phone.current() is DashboardActivity && phone.find("Gravador do estoque") != null }
        // Closes the screens the phone opened.
        phone.closeAll()
    }
}
