package br.com.pelretra.integrador.video

import android.content.Intent
import android.view.View
import android.widget.EditText
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.addDeviceServicePort.AddDeviceServicePortActivity
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.addmanually.cloud.form.CloudFormActivity
import br.com.pelretra.integrador.start.assertStarts
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.signedInPlace
import br.com.pelretra.integrador.start.startPanelsForTheApp
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.recorder.Recorder
import androidx.appcompat.widget.AppCompatSpinner
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addDeviceModel.AddDeviceModelActivity
import br.com.pelretra.integrador.modules.addDevicePassword.AddDevicePasswordActivity
import br.com.pelretra.integrador.modules.addVideoDevice.AddVideoDeviceActivity
import org.junit.After
import org.robolectric.shadows.ShadowDialog
import stubs.panel.PanelServer

/** Jobs 26, 28 (cloud serial) and 33 (the add flows nothing reaches): devices are added and saved in the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class AddVideoDeviceJobsTest {

    @Before
    fun signInWithAPlace() {
        signedInPlace()
    }

    @Test
    fun foundRecorderIsConnectedAndSaved() {
        val found = DahuaSDK.searchDevices().let { search ->
            val observer = search.test()
            idleUntil(30_000) { observer.valueCount() > 0 }
            observer.values().first().first { it.ip == "127.0.0.1" }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), AddDeviceServicePortActivity::class.java)
            .putExtra("videoDevice", found)
            .putExtra("newDeviceInfo", NewDeviceInfo(name = "Gravador da loja", username = "admin", password = "admin123", servicePort = 37777))
        val activity = Robolectric.buildActivity(AddDeviceServicePortActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.continueButton).performClick()
        assertStarts(activity, AddDeviceSuccessActivity::class.java)
        val saved = DevicesApiRepositoryImpl().fetchVideoDevices(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals("Gravador da loja", saved.name)
        assertEquals(found.serial, saved.serial)
        assertEquals(VideoDevice.Type.DVR, saved.type)
    }

    @Test
    fun recorderAddedByCloudSerialIsSaved() {
        val serial = Recorder.find("127.0.0.1", 37777).serial
        val intent = Intent(RuntimeEnvironment.getApplication(), CloudFormActivity::class.java).putExtra("serial", serial)
        val activity = Robolectric.buildActivity(CloudFormActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.nameEditText).setText("Gravador remoto")
        activity.findViewById<EditText>(R.id.userEditText).setText("admin")
        activity.findViewById<EditText>(R.id.passwordEditText).setText("admin123")
        activity.findViewById<View>(R.id.addButton).performClick()

        assertStarts(activity, AddDeviceSuccessActivity::class.java)
        val saved = DevicesApiRepositoryImpl().fetchVideoDevices(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals(serial, saved.serial)
        assertEquals(true, saved.isP2P)
    }

    private var panels: PanelServer? = null

    @After
    fun stopPanels() {
        panels?.stop()
    }

    // Job 33: the model screen passes the picked model on to the password screen, which connects to the panel and saves it.
    @Test
    fun panelModelThenPasswordAddsThePanel() {
        panels = startPanelsForTheApp()
        // Partitions off: no partitions step (AlarmPanelJobsTest takes it).
        panels!!.panel("001A3F004010").partitionsEnabled = false
        val start = Intent(RuntimeEnvironment.getApplication(), AddDeviceModelActivity::class.java)
            .putExtra("alarmCentral", AlarmCentral(centralMac = "001A3F004010", ip = "127.0.0.1"))
            .putExtra("newDeviceInfo", NewDeviceInfo(name = "Alarme da loja"))
        val model = Robolectric.buildActivity(AddDeviceModelActivity::class.java, start).setup().get()
        model.findViewById<AppCompatSpinner>(R.id.modelSpinner).setSelection(AlarmModel.getAlarmModels().indexOf(AlarmModel.AMT_4010))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        model.findViewById<View>(R.id.continueButton).performClick()
        val next = shadowOf(model).nextStartedActivity
        assertEquals(AlarmModel.AMT_4010, next.getParcelableExtra<AlarmCentral>("alarmCentral")!!.model)

        val password = Robolectric.buildActivity(AddDevicePasswordActivity::class.java, next).setup().get()
        password.findViewById<EditText>(R.id.passwordAlarmEditText).setText("1234")
        password.findViewById<View>(R.id.continueButton).performClick()
        assertStarts(password, AddDeviceSuccessActivity::class.java)
        val saved = DevicesApiRepositoryImpl().fetchAlarmCentrals(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals("Alarme da loja", saved.description)
        assertEquals(AlarmModel.AMT_4010, saved.model)
    }

    // Job 33: the one-form add of a P2P recorder connects through its serial and saves it.
    @Test
    fun oneFormAddSavesTheP2PRecorder() {
        val serial = Recorder.find("127.0.0.1", 37777).serial
        val found = VideoDevice(VideoDevice.Type.DVR, "", ip = "127.0.0.1").apply { this.serial = serial }
        val intent = Intent(RuntimeEnvironment.getApplication(), AddVideoDeviceActivity::class.java).putExtra("videoDevice", found)
        val activity = Robolectric.buildActivity(AddVideoDeviceActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.deviceNameEditText).setText("Gravador P2P")
        activity.findViewById<EditText>(R.id.usernameEditText).setText("admin")
        activity.findViewById<EditText>(R.id.passwordEditText).setText("admin123")
        activity.findViewById<View>(R.id.continueButton).performClick()

        idleUntil(30_000) { ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text == activity.getString(R.string.device_registered_message) }
        val saved = DevicesApiRepositoryImpl().fetchVideoDevices(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals("Gravador P2P", saved.name)
        assertEquals(true, saved.isP2P)
    }
}
