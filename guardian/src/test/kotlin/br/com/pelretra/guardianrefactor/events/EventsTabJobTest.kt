package br.com.pelretra.guardianrefactor.events

import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.account.ProvidersTestRunner
import br.com.pelretra.guardianrefactor.account.texts
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Job 58: the dashboard's Events tab lists the account's events from the cloud and narrows them
 * by device and by date range, as the user picks the filters.
 */
@RunWith(ProvidersTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventsTabJobTest {
    private val device = Device(System.out)

    private fun iso(millis: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    /** Two panels with events: two today from "Casa", one today and one four days ago from "Loja". */
    private fun openEventsTab() {
        val cloud = CloudSession.start()
        val email = CloudSession.newUser(cloud)
        CloudSession.signIn(cloud, email)
        val house = AlarmDeviceRepository().createAlarmDevice(AlarmDeviceModel(macAddress = "00:1A:3F:00:00:58", description = "Casa")).blockingGet().single { it.description == "Casa" }
        val shop = AlarmDeviceRepository().createAlarmDevice(AlarmDeviceModel(macAddress = "00:1A:3F:00:01:58", description = "Loja")).blockingGet().single { it.description == "Loja" }
        cloud.addGuardianAlarmEvent(email, house.id, 1130, "Disparo", -1)
        cloud.addGuardianAlarmEvent(email, house.id, 1401, "Desarme", -1)
        cloud.addGuardianAlarmEvent(email, shop.id, 3401, "Arme", -1)
        val old = iso(System.currentTimeMillis() - 4 * 24 * 3600_000L)
        cloud.addGuardianEvent(email, """{"event":{"id":9,"name":"Arme","event_id":"3401"},"alarm_central":{"id":${shop.id},"description":"Loja","central_mac":"00:1A:3F:00:01:58"},"event_real_time":"$old","timestamp":"$old","created":"$old"}""")
        PreferencesHelper.hasMigratedToV2 = true
        PreferencesHelper.hasOnboardingAlreadyDisplayed = true
        PreferencesHelper.needToUpdatePgmsName = false
        PreferencesHelper.setShouldShowEventsImageInfo(false)
        // A new start of the app: it loads this account's devices (other tests left theirs in memory).
        SessionHelper.setHasLoadedResources(false)
        device.setUpPhone()
        device.launch()
        device.step("tap " + device.current()!!.getString(R.string.nav_item_events))
    }

    private fun listed(): Int = (device.find("eventsRecyclerView") as RecyclerView).adapter!!.itemCount

    @Test
    fun theTabListsTheCloudEventsAndNarrowsThemByDeviceAndDate() {
        openEventsTab()
        CloudSession.waitUntil { listed() == 4 }
        assertTrue(texts(device.find("eventsRecyclerView")!!).any { it.contains("Loja") })

        device.step("tap deviceChipFilter")
        device.step("tap clearListText")
        device.step("tap Casa")
        device.step("tap saveButton")
        CloudSession.waitUntil { listed() == 2 }
        assertTrue(texts(device.find("eventsRecyclerView")!!).none { it.contains("Loja") })

        device.step("tap deviceChipFilter")
        device.step("tap " + device.current()!!.getString(R.string.all))
        device.step("tap saveButton")
        device.step("tap dateChipFilter")
        device.step("type rangeEditText " + device.current()!!.getString(R.string.today))
        device.step("tap saveButton")
        assertEquals(3, listed())
    }
}
