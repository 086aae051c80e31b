package br.com.pelretra.integrador.video

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaDVRConnection
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.addmanually.cloud.form.CloudFormActivity
import br.com.pelretra.integrador.modules.editVideoDevicePassword.EditVideoDevicePasswordActivity
import br.com.pelretra.integrador.modules.editVideoDevicePasswordSuccess.EditVideoDevicePasswordSuccessActivity
import br.com.pelretra.integrador.start.assertStarts
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.signedInRecorder
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Jobs 31 (edit a cloud device) and 32 (change a device's own password) on a saved recorder. */
@RunWith(RobolectricTestRunner::class)
class EditVideoDeviceJobsTest {

    private lateinit var device: VideoDevice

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
        activity.findViewById<EditText>(R.id.currentPasswordEditText).setText("admin123")
        activity.findViewById<EditText>(R.id.newPasswordEditText).setText("Nova2024x")
        activity.findViewById<EditText>(R.id.confirmNewPasswordEditText).setText("Nova2024x")
        activity.findViewById<View>(R.id.saveButton).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertStarts(activity, EditVideoDevicePasswordSuccessActivity::class.java)
        val saved = DevicesApiRepositoryImpl().fetchVideoDevice(PreferencesHelper.selectedPlaceId, device.id!!)!!.blockingFirst()
        assertEquals("Nova2024x", saved.password)
        assertEquals(DahuaDVRConnection.State.CONNECTED, DahuaSDK.createConnection(saved).blockingFirst().state)
    }

    @Test
    fun cloudDeviceIsEditedAndSaved() {
        device.isP2P = true
        val intent = Intent(RuntimeEnvironment.getApplication(), CloudFormActivity::class.java).putExtra("videoDevice", device)
        val activity = Robolectric.buildActivity(CloudFormActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.nameEditText).setText("Gravador do estoque")
        activity.findViewById<EditText>(R.id.serialEditText).setText(device.serial)
        activity.findViewById<EditText>(R.id.userEditText).setText("admin")
        activity.findViewById<EditText>(R.id.passwordEditText).setText("admin123")
        activity.findViewById<View>(R.id.addButton).performClick()

        idleUntil(30_000) {
            DevicesApiRepositoryImpl().fetchVideoDevice(PreferencesHelper.selectedPlaceId, device.id!!)!!.blockingFirst().name == "Gravador do estoque"
        }
    }
}
