package br.com.pelretra.guardianrefactor.events

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.account.ProvidersTestRunner
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.EventDetailsActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.PictureRequest
import br.com.pelretra.guardianrefactor.settings.UserSettings
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.SettingsRepository
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.panel.PanelServer

/**
 * Job 59: an event with a sensor picture, tapped on the Events tab, opens its details: the picture
 * comes from the panel, "deactivate" disarms the panel, and the emergency button dials the number
 * of the user's settings.
 */
@RunWith(ProvidersTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventDetailsJobTest {
    private val device = Device(System.out)
    private val server = PanelServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun theDetailsShowThePictureDisarmAndDial() {
        System.setProperty("panel.host", "127.0.0.1")
        System.setProperty("panel.port", server.port().toString())
        val panel = server.panel("001A3F008000")
        panel.arm(-1, false, true)
        val cloud = CloudSession.start()
        val email = CloudSession.newUser(cloud)
        CloudSession.signIn(cloud, email)
        val alarm = AlarmDeviceRepository().createAlarmDevice(
            AlarmDeviceModel(macAddress = "001A3F008000", password = "123456", description = "Galpao")
        ).blockingGet().single { it.description == "Galpao" }
        SettingsRepository().updateUserSettings(UserSettings(emergencyNumber = "190")).blockingGet()
        cloud.addGuardianEvent(email, """{"event":{"id":1,"name":"Disparo","event_id":"1130"},"alarm_central":{"id":${alarm.id},"description":"Galpao","central_mac":"001A3F008000"},"event_index":12,"num_pictures":1}""")
        PreferencesHelper.hasMigratedToV2 = true
        PreferencesHelper.hasOnboardingAlreadyDisplayed = true
        PreferencesHelper.needToUpdatePgmsName = false
        PreferencesHelper.setShouldShowEventsImageInfo(false)
        // A new start of the app: it loads this account's devices (other tests left theirs in memory).
        SessionHelper.setHasLoadedResources(false)
        device.setUpPhone()
        device.launch()
        device.step("tap " + device.current()!!.getString(R.string.nav_item_events))
        val list = device.find("eventsRecyclerView") as RecyclerView
        CloudSession.waitUntil { list.childCount == 1 }

        list.getChildAt(0).performClick()
        device.pump()
        val details = device.current() as EventDetailsActivity
        CloudSession.waitUntil(40_000) { details.viewModel!!.pictureOneStateLiveData.value is PictureRequest.PictureLoaded }

        device.tap("deactivateAlarmButton")
        CloudSession.waitUntil(40_000) { !panel.isArmed }

        device.tap("dialToEmergencyButton")
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:190", dial.dataString)
    }
}
