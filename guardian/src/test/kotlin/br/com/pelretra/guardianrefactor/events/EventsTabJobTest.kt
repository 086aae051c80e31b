package br.com.pelretra.guardianrefactor.events

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.account.texts
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment
import br.com.pelretra.guardianrefactor.modules.video.disconnectRecorders
import br.com.pelretra.guardianrefactor.modules.video.run
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import device.Device
import device.PhoneTestRunner
import device.ScreenSurfaceViewShadow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.cloud.CloudServer
import stubs.recorder.Recorder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The dashboard's Events tab lists the account's events from the cloud and narrows them
 * by device and by date range, as the user picks the filters; an alarm's row with a camera of the
 * simulated DVR (127.0.0.1:37777) plays its recording from just before the event.
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventsTabJobTest {
    private val device = Device(System.out)

    private fun iso(millis: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    /** Two panels with events: two today from "Casa", one today and one four days ago from "Loja". */
    private fun panelsWithEvents(cloud: CloudServer, email: String) {
        val house = AlarmDeviceRepository().createAlarmDevice(AlarmDeviceModel(macAddress = "00:1A:3F:00:00:58", description = "Casa")).blockingGet().single { it.description == "Casa" }
        val shop = AlarmDeviceRepository().createAlarmDevice(AlarmDeviceModel(macAddress = "00:1A:3F:00:01:58", description = "Loja")).blockingGet().single { it.description == "Loja" }
        cloud.addGuardianAlarmEvent(email, house.id, 1130, "Disparo", -1)
        cloud.addGuardianAlarmEvent(email, house.id, 1401, "Desarme", -1)
        cloud.addGuardianAlarmEvent(email, shop.id, 3401, "Arme", -1)
        val old = iso(System.currentTimeMillis() - 4 * 24 * 3600_000L)
        cloud.addGuardianEvent(email, """{"event":{"id":9,"name":"Arme","event_id":"3401"},"alarm_central":{"id":${shop.id},"description":"Loja","central_mac":"00:1A:3F:00:01:58"},"event_real_time":"$old","timestamp":"$old","created":"$old"}""")
    }

    /** A new account with what [add] registers on the cloud, then the app's start and its Events tab. */
    private fun openEventsTab(add: (CloudServer, String) -> Unit) {
        val cloud = CloudSession.start()
        val email = CloudSession.newUser(cloud)
        CloudSession.signIn(cloud, email)
        add(cloud, email)
        device.launchOnTheEventsTab()
    }

    @After
    fun closeApp() {
        device.closeAll()
        disconnectRecorders()
    }

    private fun listed(): Int = (device.find("eventsRecyclerView") as RecyclerView).adapter!!.itemCount

    @Test
    fun theTabListsTheCloudEventsAndNarrowsThemByDeviceAndDate() {
        openEventsTab(::panelsWithEvents)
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

    /** The system's rebuild of [screen] (after a rotation): its state saved, and a new activity made from that state. */
    private fun rebuild(screen: FragmentActivity): ActivityController<out FragmentActivity> {
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, it) }
        return Robolectric.buildActivity(screen.javaClass, screen.intent).setup(state).also { device.pump() }
    }

    private fun sheets(fragments: FragmentManager): List<Fragment> =
        fragments.fragments.flatMap { sheets(it.childFragmentManager) + it }.filterIsInstance<BaseBottomSheetFragment>()

    /** A filter sheet (and its calendar) open when the system rebuilds the screen (a rotation) closes on the rebuilt screen. */
    @Test
    fun aFilterSheetOpenWhenTheScreenIsRebuiltCloses() {
        // No panels (the app would keep them in memory for the next cases): the device chip is hidden, its tap is the code's.
        openEventsTab { _, _ -> }
        device.step("tap dateChipFilter")
        device.step("tap startInputEditText") // its calendar open too
        val first = rebuild(device.current() as FragmentActivity)
        assertEquals(listOf<Fragment>(), sheets(first.get().supportFragmentManager))

        first.get().findViewById<View>(R.id.deviceChipFilter).performClick()
        device.pump()
        assertEquals(1, sheets(first.get().supportFragmentManager).size)
        val second = rebuild(first.get())
        assertEquals(listOf<Fragment>(), sheets(second.get().supportFragmentManager))
        second.pause().stop().destroy()
        first.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [ScreenSurfaceViewShadow::class])
    fun anAlarmWithACameraPlaysItsRecordingInTheRow() {
        Recorder.reset()
        // Yesterday at noon, away from the recorder's daily gap in its recordings.
        val time = Calendar.getInstance().apply { add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        var recorderId = 0
        openEventsTab { cloud, email ->
            val model = VideoDeviceModel(
                name = "DVR", user = "admin", password = "admin123", ip = "127.0.0.1", servicePort = 37777,
                serial = Recorder.find("127.0.0.1", 37777).serial, connections = Connections(isIpEnabled = true)
            ).apply { channels = MutableList(4) { ChannelModel(name = "Cam ${it + 1}", index = it, order = it) } }
            val stored = VideoDeviceRepository().createVideoDevice(model).blockingGet().single()
            recorderId = stored.id
            val camera = stored.channels.first { it.index == 1 }.id
            cloud.addGuardianEvent(email, """{"event":{"id":1,"name":"Disparo","event_id":"1130"},"video_device_id":$recorderId,"camera":{"id":$camera},"event_real_time":"${iso(time)}"}""")
        }
        val recorder = VideoManager.getVideoDeviceById(recorderId)!!
        CloudSession.waitUntil(30_000) { recorder.isConnected && device.find("channelView") != null }

        // The row's play button (the home tab's players, also on screen, name their device too).
        device.step("tap PLAY_PAUSE_BUTTON_2")
        val channel = recorder.getChannelByIndex(1)!!
        CloudSession.waitUntil(30_000) { channel.isPlaying && channel.videoMode == VideoMode.PLAYBACK }
        val view = device.find("channelView")!!
        CloudSession.waitUntil { view.findViewById<View>(R.id.thumbnail).visibility == View.GONE }
        // From 5 s before the event: the recorder plays back around the event's time.
        var played = 0L
        CloudSession.waitUntil { played = recorder.run(ChannelOperation.PLAYBACK_CURRENT_TIME, 1) as Long; played > 0 }
        assertTrue("played $played for $time", played in time - 60_000..time + 60_000)

        device.step("tap PLAY_PAUSE_BUTTON_2")
        CloudSession.waitUntil { channel.playerState == PlayerState.PAUSED }
    }
}

/** A new start of the signed-in app, past its first-run screens, on the dashboard's Events tab. */
fun Device.launchOnTheEventsTab() {
    PreferencesHelper.hasMigratedToV2 = true
    PreferencesHelper.hasOnboardingAlreadyDisplayed = true
    PreferencesHelper.needToUpdatePgmsName = false
    PreferencesHelper.setShouldShowEventsImageInfo(false)
    // A new start of the app: it loads this account's devices (other tests left theirs in memory).
    SessionHelper.setHasLoadedResources(false)
    setUpPhone()
    launch()
    step("allow") // the system's dialog for notifications, asked for as the dashboard opens
    step("tap " + current()!!.getString(R.string.nav_item_events))
}
