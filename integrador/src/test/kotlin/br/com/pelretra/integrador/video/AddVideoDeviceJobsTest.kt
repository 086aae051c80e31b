package br.com.pelretra.integrador.video

import android.content.Intent
import android.view.View
import android.widget.EditText
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceType
import br.com.pelretra.integrador.modules.addDeviceServicePort.AddDeviceServicePortActivity
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.addmanually.cloud.form.CloudFormActivity
import br.com.pelretra.integrador.modules.login.LoginActivity
import br.com.pelretra.integrador.start.TestCloud
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.recorder.Recorder

/** Jobs 26 and 28 (cloud serial): a recorder is added and saved in the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class AddVideoDeviceJobsTest {

    @Before
    fun signInWithAPlace() {
        Recorder.reset()
        DahuaSDK.dvrConnections.clear()
        TestCloud.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailEditText).setText(TestCloud.newUser())
        login.findViewById<EditText>(R.id.passwordEditText).setText(TestCloud.PASSWORD)
        login.findViewById<View>(R.id.loginButton).performClick()
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        shadowOf(login).nextStartedActivity
        val place = PlacesApiRepositoryImpl().createPlace(Place(null, "Loja", PlaceType(1)))!!.blockingFirst()
        PreferencesHelper.selectedPlaceId = place.id!!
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
        idleUntil(30_000) { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(AddDeviceSuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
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

        idleUntil(30_000) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(AddDeviceSuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val saved = DevicesApiRepositoryImpl().fetchVideoDevices(PreferencesHelper.selectedPlaceId)!!.blockingFirst().single()
        assertEquals(serial, saved.serial)
        assertEquals(true, saved.isP2P)
    }
}
