package br.com.pelretra.integrador.events

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceType
import br.com.pelretra.integrador.modules.eventDetails.EventDetailsActivity
import br.com.pelretra.integrador.modules.events.EventsFragment
import br.com.pelretra.integrador.start.TestCloud
import br.com.pelretra.integrador.start.appHost
import br.com.pelretra.integrador.start.hosted
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.recorder
import br.com.pelretra.integrador.start.resetRecorders
import br.com.pelretra.integrador.start.startPanelsForTheApp
import br.com.pelretra.integrador.utils.helpers.PlacesHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.EventsApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Environment
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.video.PlayerVideoView
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import device.Device
import device.ScreenSurfaceViewShadow
import org.junit.After
import stubs.panel.PanelServer
import java.io.File
import java.time.Instant
import java.util.Calendar
import java.util.TimeZone

/** The events tab of a place and an event's details, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreenSurfaceViewShadow::class])
class EventsJobsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startCloud() {
            TestCloud.server
        }
    }

    private lateinit var email: String
    private lateinit var place: Place

    @Before
    fun signInWithAPlace() {
        email = TestCloud.newUser()
        TestCloud.signIn(email)
        place = PlacesApiRepositoryImpl().createPlace(Place(null, "Casa", PlaceType(1)))!!.blockingFirst()
        PlacesHelper.orderAndSave(listOf(place))
    }

    /** Events of one month, the newest added last, as the cloud lists the newest first. */
    private fun addEvents(month: String, count: Int) = repeat(count) {
        val time = "$month-10T10:%02d:00Z".format(it)
        TestCloud.server.addIntegradorEvent(email, place.id!!, """{"timestamp":"$time","created":"$time","event":{"id":$it,"name":"Arme","event_id":3401}}""")
    }

    private fun eventsTab(): EventsFragment {
        val host = appHost()
        return hosted(EventsFragment().apply { setupViewModel(host) }, host).apply { onTabSelected() }
    }

    // The tab shows the place's events 20 at a time under month headers and pages on scroll.
    @Test
    fun eventsArePagedUnderMonthHeaders() {
        addEvents("2026-10", 5)
        addEvents("2026-11", 20)
        val tab = eventsTab()
        idleUntil { tab.adapter.events.size == 20 }
        assertEquals("one month header", 21, tab.adapter.itemCount)
        tab.adapter.getItemViewType(tab.adapter.itemCount - 1)
        idleUntil { tab.adapter.events.size == 25 }
        assertEquals("a header per month", 27, tab.adapter.itemCount)
    }

    // Pulled to refresh while the next page loads, the tab shows the first page once, then pages on.
    @Test
    fun refreshWhileAPageLoadsShowsTheFirstPageOnce() {
        addEvents("2026-11", 25)
        val tab = eventsTab()
        idleUntil { tab.adapter.events.size == 20 }
        tab.adapter.getItemViewType(tab.adapter.itemCount - 1)
        tab.viewModel!!.refreshEvents(tab.requireContext())
        idleUntil { tab.viewModel!!.loadingEventsLiveData.value == false }
        Thread.sleep(500)
        idleUntil { tab.viewModel!!.loadingEventsLiveData.value == false }
        assertEquals(20, tab.adapter.events.size)
        tab.adapter.getItemViewType(tab.adapter.itemCount - 1)
        idleUntil { tab.adapter.events.size == 25 }
    }

    // An event of a code the app doesn't know gets its row, titled with the event's name.
    @Test
    fun eventOfAnUnknownCodeGetsARow() {
        TestCloud.server.addIntegradorEvent(email, place.id!!, """{"timestamp":"2026-11-10T10:00:00Z","event":{"id":1,"name":"Novo","event_id":9999}}""")
        val list = eventsTab().requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.eventsRecyclerView)
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Novo", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.widget.TextView>(R.id.eventTitleTextView).text.toString())
    }

    // Paging: page 1 starts at offset 20; a page past the end is empty and says there is no next.
    @Test
    fun pagesFollowTheOffset() {
        addEvents("2026-11", 21)
        val repository = EventsApiRepositoryImpl()
        val second = repository.fetchLocalEvents(place.id!!, 1)!!.blockingFirst()
        assertEquals(1, second.results?.size)
        assertEquals(null, second.next)
    }

    // Calling the emergency number asks for it first when none is stored, then dials it.
    @Test
    fun emergencyNumberIsAskedForThenDialled() {
        PreferencesHelper.emergencyNumber = ""
        addEvents("2026-11", 1)
        val event: LocalEvent = EventsApiRepositoryImpl().fetchLocalEvents(place.id!!, 0)!!.blockingFirst().results!!.first()
        val intent = Intent().putExtra("localEvent", event).putExtra("fromEventList", true)
        val details = Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
        details.findViewById<View>(R.id.callThePoliceAlarmButton).performClick()
        idleUntil { details.supportFragmentManager.fragments.any { it is androidx.fragment.app.DialogFragment } }
        val dialog = details.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().first().dialog!!
        dialog.findViewById<EditText>(R.id.emergencyEditText).setText(" 190 ")
        dialog.findViewById<View>(R.id.saveEmergencyNumberButton).performClick()
        idleUntil { shadowOf(details).peekNextStartedActivity()?.action == Intent.ACTION_DIAL }
        assertEquals("tel:190", shadowOf(details).nextStartedActivity.data.toString())
        assertEquals("190", PreferencesHelper.emergencyNumber)
    }

    private var panels: PanelServer? = null

    @After
    fun stopPanels() {
        panels?.stop()
    }

    /** Adds the event to the cloud and opens its details the way the events list does. */
    private fun openDetails(json: String, fromEventList: Boolean = true): EventDetailsActivity {
        TestCloud.server.addIntegradorEvent(email, place.id!!, json)
        val event = EventsApiRepositoryImpl().fetchLocalEvents(place.id!!, 0)!!.blockingFirst().results!!.first()
        val intent = Intent().putExtra("localEvent", event).putExtra("fromEventList", fromEventList)
        return Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
    }

    /** The place's AMT 8000, saved in the cloud, on the panel stand-in. */
    private fun amt8000(): AlarmCentral {
        panels = startPanelsForTheApp()
        val central = AlarmCentral(description = "Casa", centralMac = "001A3F008000", password = "123456").apply { model = AlarmModel.AMT_8000 }
        return DevicesApiRepositoryImpl().createAlarmCentral(place.id.toString(), central)!!.blockingFirst()
    }

    // An alert of a panel the cloud no longer has (removed from the place) says the panel can't be reached.
    @Test
    fun alertOfAMissingPanelSaysSo() {
        val details = openDetails("""{"alarm_central_id":999999,"event":{"id":1,"name":"Disparo","event_id":1130}}""", fromEventList = false)
        idleUntil { details.viewModel!!.errorMessageLiveData.value == details.getString(R.string.alarm_connection_error) }
    }

    /** Adds the event to the cloud, then taps it on the events tab (its title's nearest clickable parent) and opens what it starts. */
    private fun tapEvent(json: String): EventDetailsActivity {
        TestCloud.server.addIntegradorEvent(email, place.id!!, json)
        val tab = eventsTab()
        val list = tab.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.eventsRecyclerView)
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        val title = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.eventTitleTextView)
        generateSequence(title) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val intent = shadowOf(tab.requireActivity()).nextStartedActivity
        return Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
    }

    // An event of a recorder's camera, tapped on the events tab, plays the recording from 7 s before the event.
    @Test
    fun eventClipPlaysFrom7SecondsBefore() {
        resetRecorders()
        val recorder = recorder()
        recorder.cameras.add(Camera("Entrada", 1, recorder))
        val saved = DevicesApiRepositoryImpl().createVideoDevice(recorder, place.id!!)!!.blockingFirst()
        val dvrTime = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }.timeInMillis
        val camera = saved.cameras.first()
        val details = tapEvent("""{"video_device_id":${saved.id},"dvr_time":"${Instant.ofEpochMilli(dvrTime)}",""" +
            """"camera":{"id":${camera.id},"name":"Entrada","channel":1},"event":{"id":1,"name":"Disparo","event_id":1130}}""")

        val player = details.findViewById<PlayerVideoView>(R.id.playerVideoView)
        idleUntil(30_000) {
            player.streamPlayer?.state == DahuaStreamPlayer.PlayerState.PLAYING &&
                player.streamPlayer?.videoMode == DahuaStreamPlayer.VideoMode.PLAYBACK
        }
        assertEquals(dvrTime - TimeZone.getDefault().getOffset(dvrTime) - 7000, player.playbackTime)

        // The first tap on play/pause pauses the clip; the replay button, tapped as a finger, plays it again from that time: a new playback.
        val first = player.streamPlayer!!.playHandle
        Device(System.out).step("tap playPauseButton")
        idleUntil(30_000) { player.streamPlayer!!.state == DahuaStreamPlayer.PlayerState.PAUSED }
        Device(System.out).step("tap replayButton")
        idleUntil(30_000) {
            player.streamPlayer!!.let { it.state == DahuaStreamPlayer.PlayerState.PLAYING && it.playHandle !in listOf(0L, first) }
        }
        assertEquals(dvrTime - TimeZone.getDefault().getOffset(dvrTime) - 7000, player.playbackTime)
    }

    // The AMT 8000's sensor pictures of the event are shown, saved under event_images and shared.
    @Test
    fun sensorPicturesAreSavedAndShared() {
        val central = amt8000()
        val details = openDetails("""{"alarm_central_id":${central.id},"alarm_central":{"id":${central.id},"description":"Casa"},""" +
            """"event_index":12,"event":{"id":1,"name":"Disparo","event_id":1130}}""")

        idleUntil(30_000) { details.viewModel!!.sensorPicture2LoadingLiveData.value == false }
        for (id in listOf(R.id.sensorPictureView, R.id.sensorPicture2View)) assertEquals(View.VISIBLE, details.findViewById<View>(id).visibility)
        val saved = File(details.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "event_images").listFiles()!!
        assertEquals(2, saved.count { it.name.endsWith(".jpg") && it.length() > 0 })
        // FileProvider keeps an authority's roots for the whole JVM, and each test here has its own storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        details.viewModel!!.sharePicture(0)
        val chooser = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        // The picture goes as a content URI that the receiving app may read.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", (share.extras!!.get(Intent.EXTRA_STREAM) as? android.net.Uri)?.scheme)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    // Opened from the notification of an alert, the screen disarms the panel.
    @Test
    fun alertDisarmsThePanel() {
        val central = amt8000()
        panels!!.panel("001A3F008000").arm(-1, false, true)
        val details = openDetails("""{"alarm_central_id":${central.id},"alarm_central":{"id":${central.id},"description":"Casa"},""" +
            """"event":{"id":1,"name":"Disparo","event_id":1130}}""", fromEventList = false)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.buttonsContainer).visibility)
        idleUntil(30_000) { details.viewModel!!.alarmStateLiveData.value != null && details.viewModel!!.loadingLiveData.value == false }

        details.findViewById<View>(R.id.deactivateAlarmButton).performClick()
        idleUntil(30_000) { !panels!!.panel("001A3F008000").isArmed() }
    }
}
