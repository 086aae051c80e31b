package br.com.pelretra.guardianrefactor.modules.deviceInitialization

import br.com.pelretra.guardianrefactor.account.open
import br.com.pelretra.guardianrefactor.modules.video.disconnectRecorders
import br.com.pelretra.guardianrefactor.modules.video.pumpUntil
import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.TextView
import java.util.Calendar
import kotlin.math.abs
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoManager
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.recorder.Recorder

/**
 * A new camera's serial typed on the QR screen opens its initialisation, which
 * sets its password, date and time, Wi-Fi and name and saves it to the cloud stand-in. The
 * camera is a simulated one that is not initialised yet (recorder.devices).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceInitializationTest {
    private val device = Device(System.out)
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        System.setProperty("recorder.devices", Recorder.DEFAULT_DEVICES + ",127.0.0.3:37777/type=IPC/initialized=false/serial=NEWCAM0001")
        Recorder.reset()
        CloudSession.signIn(CloudSession.start())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The phone on its Wi-Fi network, whose address is recorded when the terms are accepted.
        device.wifi(true)
    }

    @After
    fun stop() {
        System.clearProperty("recorder.devices")
        Recorder.reset()
        disconnectRecorders()
    }

    /** The view [id] inside the step card [step] of the current screen. */
    private fun inStep(step: String, id: String): View? {
        val res = app.resources
        val card = device.current()?.findViewById<View>(res.getIdentifier(step, "id", app.packageName))
        return card?.findViewById(res.getIdentifier(id, "id", app.packageName))
    }

    private fun shown(step: String, id: String) = inStep(step, id)?.isShown == true

    private fun typeIn(step: String, id: String, text: String) {
        val field = inStep(step, id)
        ((field as? TextInputLayout)?.editText ?: field as EditText).apply { requestFocus(); setText(text) }
    }

    @Test
    fun aTypedSerialOpensTheInitialisationOfThatCamera() {
        // As the dashboard's add sheet opens it ("initialise device").
        device.open(ReadQrCodeActivity::class.java)

        device.step("tap addManuallyButton")
        device.step("type textInputEditText NEWCAM0001")
        device.step("tap saveButton")

        assertTrue(device.current() is DeviceInitializationActivity)
        assertEquals("NEWCAM0001", device.current()!!.intent.getStringExtra("VIDEO_DEVICE_ID"))
    }

    @Test
    fun aNewCameraIsInitialisedConfiguredAndSaved() {
        device.open(DeviceInitializationActivity::class.java) { putExtra("VIDEO_DEVICE_ID", "NEWCAM0001") }
        device.pumpUntil { shown("setPasswordStep", "passwordInputLayout") }
        typeIn("setPasswordStep", "passwordInputLayout", "Garden2024")
        typeIn("setPasswordStep", "confirmPasswordEditText", "Garden2024")
        device.step("tap Apply")
        typeIn("setMailStep", "emailEditText", "owner@example.com")
        device.step("tap Apply")
        device.step("tap checkbox")
        device.step("tap Apply")
        // The app gives the camera 40 s to restart with its new account before reconnecting.
        device.pumpUntil(70) { shown("dateStep", "applyButton") }

        // Another time zone from its row (NTP on), then NTP off and a manual date and time from theirs.
        device.step("tap switchNtpStatus")
        device.step("tap timeZoneTittle")
        device.step("tap GMT+09:00")
        assertEquals("GMT+09:00", (inStep("dateStep", "timeZoneDescription") as TextView).text.toString())
        device.step("tap switchNtpStatus")
        device.step("tap dateTimeTittle")
        val picked = Calendar.getInstance().apply { add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 30) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(picked[Calendar.YEAR], picked[Calendar.MONTH], picked[Calendar.DATE])
        device.step("tap OK")
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(10, 30)
        device.step("tap OK")
        device.step("tap Apply")
        device.pumpUntil { shown("wifiStep", "applyButton") }
        val clock = Recorder.findBySerial("NEWCAM0001").now()
        assertTrue("camera at $clock, picked ${picked.timeInMillis}", abs(clock - picked.timeInMillis) < 5 * 60_000)
        device.step("tap Apply")
        device.pumpUntil { device.find("HOME-NET") != null }
        device.step("tap HOME-NET")
        // The network's password may not be left empty.
        device.step("type textInputEditText x")
        device.step("type textInputEditText ")
        assertFalse(device.find("saveButton")!!.isEnabled)
        device.step("type textInputEditText wifi-pass-1")
        device.step("tap Send")
        device.pumpUntil { shown("addStep", "applyButton") }
        typeIn("addStep", "nameEditText", "Garden")
        device.step("tap Apply")
        device.pumpUntil(60) { VideoManager.getVideoDevices().any { it.getName == "Garden" } }

        assertTrue(VideoManager.getVideoDevices().any { it.getName == "Garden" })
        val camera = Recorder.findBySerial("NEWCAM0001")
        assertEquals("Garden2024", camera.users["admin"]!!.password)
        assertEquals("HOME-NET", camera.wifiSsid)
        assertEquals(listOf("Garden"), VideoDeviceRepository().getVideoDevices().blockingGet().map { it.name })
    }
}
