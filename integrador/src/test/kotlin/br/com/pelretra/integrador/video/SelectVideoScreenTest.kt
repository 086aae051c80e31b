package br.com.pelretra.integrador.video

import device.ScreenSurfaceViewShadow
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceType
import br.com.pelretra.integrador.modules.login.LoginActivity
import br.com.pelretra.integrador.modules.selectvideo.SelectVideoActivity
import br.com.pelretra.integrador.start.TestCloud
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import device.PhoneTestRunner
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.recorder.Recorder

/** Job 39: the camera picker lists the place's video devices from the cloud. */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class SelectVideoScreenTest {

    @Before
    fun signInWithARecorder() {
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
        val recorder = VideoDevice(VideoDevice.Type.DVR, "Gravador", "admin", "admin123", "127.0.0.1", 37777)
        DahuaSDK.getOrConnect(recorder).blockingFirst()
        DevicesApiRepositoryImpl().createVideoDevice(recorder, place.id!!)!!.blockingFirst()
    }

    @Test
    fun placesRecorderIsListedToPickFrom() {
        val activity = Robolectric.buildActivity(SelectVideoActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.selectVideoRecyclerView)
        idleUntil(20_000) { (list.adapter?.itemCount ?: 0) > 0 }
    }
}
