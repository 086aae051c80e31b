package br.com.pelretra.integrador.video

import android.content.Intent
import android.view.View
import android.widget.EditText
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.addmanually.cloud.form.CloudFormActivity
import br.com.pelretra.integrador.modules.founddevices.FoundDevicesActivity
import br.com.pelretra.integrador.start.assertStarts
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.searchPanelsOnLoopback
import br.com.pelretra.integrador.start.signedInPlace
import br.com.pelretra.integrador.start.startPanelsForTheApp
import br.com.pelretra.integrador.start.waitUntil
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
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
import device.Device
import device.PhoneTestRunner

/** Devices are added (found on the network, by cloud serial, and through the add flows nothing reaches) and saved in the cloud stand-in. */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [PhoneInternetShadow::class])
class AddVideoDeviceJobsTest {

    /**
     * JUnit runs this before every test, so each test has the selected place that the repository
     * fetches below read.
     */
    @Before
    fun signInWithAPlace() {
        signedInPlace()
    }

    // The recorder found on the network is picked from the list, named, given its user, password and service
    // port, connected and saved; its success screen offers one "Add another device" and no linking.
    @Test
    fun foundRecorderIsConnectedAndSaved() {
        searchPanelsOnLoopback()
        val device = Device(System.out)
        device.setUpPhone()
        val app = RuntimeEnvironment.getApplication()
        // The activity is started from the application context, not from an activity, so Android
        // needs FLAG_ACTIVITY_NEW_TASK to start it.
        app.startActivity(Intent(app, FoundDevicesActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        device.pump()
        // Waits up to 60 s because the recorder shows only after the network search lists it, and
        // the first step taps it by that label.
        device.waitUntil(60_000) { device.find("SIM-DVR-4") != null }
        // The steps run in order, one screen after another: list entry, name, user, password, and
        // a final Continue that accepts the port screen as it is filled in.
        for (step in listOf("tap SIM-DVR-4", "type deviceNameEditText Gravador da loja", "tap continueButton",
                "type usernameEditText admin", "tap continueButton", "type passwordEditText admin123", "tap continueButton",
                "tap continueButton")) device.step(step)
        device.waitUntil { device.current() is AddDeviceSuccessActivity }
        val success = device.current()!!
        // Filtering the three buttons by isShown keeps their order, so only addAnotherButton may
        // be visible; a shown link button would give [linkDevicesButton, addAnotherButton] and
        // fail.
        assertEquals(listOf(R.id.addAnotherButton), listOf(R.id.linkDevicesButton, R.id.addAnotherButton, R.id.addAnotherSecondaryButton)
            .filter { success.findViewById<View>(it).isShown })
        // single() fails unless exactly one video device is saved for the place, so a duplicate
        // save also fails the test.
        val saved = DevicesApiRepositoryImpl().fetchVideoDevices(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals("Gravador da loja", saved.name)
        // The expected serial comes from the recorder at the same loopback address and port, which
        // shows the listed device was that recorder.
        assertEquals(Recorder.find("127.0.0.1", 37777).serial, saved.serial)
        assertEquals(VideoDevice.Type.DVR, saved.type)
    }

    /**
     * The serial goes in as the "serial" extra, so the form is tied to that recorder and only the
     * name, user and password are typed.
     */
    @Test
    fun recorderAddedByCloudSerialIsSaved() {
        val serial = Recorder.find("127.0.0.1", 37777).serial
        val intent = Intent(RuntimeEnvironment.getApplication(), CloudFormActivity::class.java).putExtra("serial", serial)
        val activity = Robolectric.buildActivity(CloudFormActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.nameEditText).setText("Gravador remoto")
        activity.findViewById<EditText>(R.id.userEditText).setText("admin")
        activity.findViewById<EditText>(R.id.passwordEditText).setText("admin123")
        activity.findViewById<View>(R.id.addButton).performClick()

        // assertStarts checks that this activity started the success screen before the saved
        // record is read.
        assertStarts(activity, AddDeviceSuccessActivity::class.java)
        val saved = DevicesApiRepositoryImpl().fetchVideoDevices(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals(serial, saved.serial)
        // isP2P being true shows that the cloud-serial path saves the recorder as a P2P device.
        assertEquals(true, saved.isP2P)
    }

    /**
     * Only the panel test assigns this; in the other tests it stays null and the safe call in
     * stopPanels does nothing.
     */
    private var panels: PanelServer? = null

    @After
    fun stopPanels() {
        panels?.stop()
    }

    // The model screen passes the picked model on to the password screen, which connects to the panel and saves it.
    @Test
    fun panelModelThenPasswordAddsThePanel() {
        // Assigned before any assertion, so stopPanels can stop the server even if a later step
        // throws.
        panels = startPanelsForTheApp()
        // Partitions off: no partitions step (AlarmPanelJobsTest takes it).
        panels!!.panel("001A3F004010").partitionsEnabled = false
        // The MAC matches the panel configured above, and the newDeviceInfo name is what the saved
        // description is checked against.
        val start = Intent(RuntimeEnvironment.getApplication(), AddDeviceModelActivity::class.java)
            .putExtra("alarmCentral", AlarmCentral(centralMac = "001A3F004010", ip = "127.0.0.1"))
            .putExtra("newDeviceInfo", NewDeviceInfo(name = "Alarme da loja"))
        val model = Robolectric.buildActivity(AddDeviceModelActivity::class.java, start).setup().get()
        // The spinner is set by its index in getAlarmModels, so the spinner's items must follow
        // that list's order.
        model.findViewById<AppCompatSpinner>(R.id.modelSpinner).setSelection(AlarmModel.getAlarmModels().indexOf(AlarmModel.AMT_4010))
        // Idling the main looper lets queued main-thread work, such as the spinner's selection
        // callback, run before Continue reads the model.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        model.findViewById<View>(R.id.continueButton).performClick()
        // nextStartedActivity only captures the intent and launches nothing, so the test builds
        // the password screen from it below.
        val next = shadowOf(model).nextStartedActivity
        assertEquals(AlarmModel.AMT_4010, next.getParcelableExtra<AlarmCentral>("alarmCentral")!!.model)

        val password = Robolectric.buildActivity(AddDevicePasswordActivity::class.java, next).setup().get()
        password.findViewById<EditText>(R.id.passwordAlarmEditText).setText("1234")
        password.findViewById<View>(R.id.continueButton).performClick()
        assertStarts(password, AddDeviceSuccessActivity::class.java)
        // single() requires exactly one alarm central saved for the place.
        val saved = DevicesApiRepositoryImpl().fetchAlarmCentrals(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals("Alarme da loja", saved.description)
        assertEquals(AlarmModel.AMT_4010, saved.model)
    }

    // The one-form add of a P2P recorder connects through its serial and saves it.
    @Test
    fun oneFormAddSavesTheP2PRecorder() {
        val serial = Recorder.find("127.0.0.1", 37777).serial
        // The device carries only its type, an empty name, the loopback IP and the recorder's
        // serial; the name and credentials come from the form.
        val found = VideoDevice(VideoDevice.Type.DVR, "", ip = "127.0.0.1").apply { this.serial = serial }
        val intent = Intent(RuntimeEnvironment.getApplication(), AddVideoDeviceActivity::class.java).putExtra("videoDevice", found)
        val activity = Robolectric.buildActivity(AddVideoDeviceActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.deviceNameEditText).setText("Gravador P2P")
        activity.findViewById<EditText>(R.id.usernameEditText).setText("admin")
        activity.findViewById<EditText>(R.id.passwordEditText).setText("admin123")
        activity.findViewById<View>(R.id.continueButton).performClick()

        // Success is detected by the latest dialog's message equalling device_registered_message
        // within 30 s; the saved record is read only after that.
        idleUntil(30_000) { ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text == activity.getString(R.string.device_registered_message) }
        val saved = DevicesApiRepositoryImpl().fetchVideoDevices(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals("Gravador P2P", saved.name)
        assertEquals(true, saved.isP2P)
    }

    // The screen turned while the success dialog shows still hands the caller the device with its credentials.
    @Test
    fun oneFormAddReturnsTheDeviceAfterTurning() {
        val serial = Recorder.find("127.0.0.1", 37777).serial
        val found = VideoDevice(VideoDevice.Type.DVR, "", ip = "127.0.0.1").apply { this.serial = serial }
        // The intent reaches the screen as a phone delivers it: parcelled, so each read of its extras makes a new device.
        val parcel = android.os.Parcel.obtain()
        Intent(RuntimeEnvironment.getApplication(), AddVideoDeviceActivity::class.java).putExtra("videoDevice", found).writeToParcel(parcel, 0)
        // Rewinds the parcel to its start, so createFromParcel reads the intent that was just
        // written.
        parcel.setDataPosition(0)
        val intent = Intent.CREATOR.createFromParcel(parcel)
        // The controller is kept so that the activity can be recreated after the dialog shows.
        val controller = Robolectric.buildActivity(AddVideoDeviceActivity::class.java, intent).setup()
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.deviceNameEditText).setText("Gravador P2P")
        activity.findViewById<EditText>(R.id.usernameEditText).setText("admin")
        activity.findViewById<EditText>(R.id.passwordEditText).setText("admin123")
        activity.findViewById<View>(R.id.continueButton).performClick()
        idleUntil(30_000) { ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text == activity.getString(R.string.device_registered_message) }

        // recreate() destroys the activity and builds a new instance, as a screen turn does.
        controller.recreate()
        // Lets the recreated activity's pending main-thread work run before the latest dialog is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The result is read from controller.get(), the recreated instance, so the password typed
        // before the turn must have survived it.
        val result = shadowOf(controller.get()).resultIntent.getParcelableExtra<VideoDevice>("videoDevice")!!
        assertEquals("admin123", result.password)
    }
}
