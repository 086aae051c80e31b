/*
 * Drives the event details screen end to end against stub cloud, panel and recorder servers. The
 * first test goes from a cloud event with one sensor picture through the Events tab into details,
 * then disarms the stub panel and dials the emergency number from the user settings. The second
 * test opens details for a panel absent from `AlarmManager` and checks that retrying the failed
 * picture raises no uncaught error. The third test links the event to a connected camera and
 * checks that both the picture and the playback video can be shared and downloaded as non-empty
 * files. The panel, recorders and server are released after each test, because their state is
 * process-wide.
 */
package br.com.pelretra.guardianrefactor.events

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.SimplifiedAlarmCentral
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.EventDetailsActivity
import br.com.pelretra.guardianrefactor.modules.video.disconnectRecorders
import br.com.pelretra.guardianrefactor.modules.video.run
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.PictureRequest
import br.com.pelretra.guardianrefactor.settings.UserSettings
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.models.EventChannel
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.SettingsRepository
import device.Device
import device.PhoneTestRunner
import device.ScreenSurfaceViewShadow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.panel.PanelServer
import stubs.recorder.Recorder
import java.util.Date

/**
 * An event with a sensor picture, tapped on the Events tab, opens its details: the picture
 * comes from the panel, "deactivate" disarms the panel, and the emergency button dials the number
 * of the user's settings. The picture and the linked camera's video are shared and saved to the gallery.
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventDetailsJobTest {
    /**
     * The simulated phone, which logs its steps to standard output.
     */
    private val device = Device(System.out)
    /**
     * Port 0 lets the stub panel server take a free port, which the tests publish through system
     * properties.
     */
    private val server = PanelServer.start(0)

    /** The panel's device leaves the app's memory (the tests of a sandbox share it), as at the app's end. */
    private fun forgetPanel() = AlarmManager.removeAlarmDevice("001A3F008000", true).onErrorReturnItem(false).blockingGet()

    /**
     * The panel is forgotten first, then the recorders are disconnected, and the server is stopped
     * last so that no connection is cut mid-use.
     */
    @After
    fun stop() {
        forgetPanel()
        disconnectRecorders()
        server.stop()
    }

    @Test
    fun theDetailsShowThePictureDisarmAndDial() {
        // Points the app's panel connection at the stub server.
        System.setProperty("panel.host", "127.0.0.1")
        System.setProperty("panel.port", server.port().toString())
        val panel = server.panel("001A3F008000")
        // The stub panel starts armed, so a later disarm shows up as `isArmed` turning false.
        panel.arm(-1, false, true)
        val cloud = CloudSession.start()
        val email = CloudSession.newUser(cloud)
        CloudSession.signIn(cloud, email)
        // The cloud returns the account's device list, and `single` picks the panel just created
        // by its description.
        val alarm = AlarmDeviceRepository().createAlarmDevice(
            AlarmDeviceModel(macAddress = "001A3F008000", password = "123456", description = "Galpao")
        ).blockingGet().single { it.description == "Galpao" }
        // The number saved here is the one the dial intent must carry as "tel:190".
        SettingsRepository().updateUserSettings(UserSettings(emergencyNumber = "190")).blockingGet()
        // The event links to the panel by its cloud id and MAC, and asks for one picture at event
        // index 12 from the panel.
        cloud.addGuardianEvent(email, """{"event":{"id":1,"name":"Disparo","event_id":"1130"},"alarm_central":{"id":${alarm.id},"description":"Galpao","central_mac":"001A3F008000"},"event_index":12,"num_pictures":1}""")
        device.launchOnTheEventsTab()
        val list = device.find("eventsRecyclerView") as RecyclerView
        CloudSession.waitUntil { list.childCount == 1 }

        list.getChildAt(0).performClick()
        device.pump()
        val details = device.current() as EventDetailsActivity
        // Fetching the picture from the panel can be slow, so the wait is 40 seconds.
        CloudSession.waitUntil(40_000) { details.viewModel!!.pictureOneStateLiveData.value is PictureRequest.PictureLoaded }

        device.tap("deactivateAlarmButton")
        CloudSession.waitUntil(40_000) { !panel.isArmed }

        device.tap("dialToEmergencyButton")
        // The dial button starts an activity rather than calling directly, so its intent is read
        // back from the shadow application.
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:190", dial.dataString)
    }

    @Test
    fun retryingThePictureOfAnEventWhosePanelIsNotInTheAppDoesNotCrash() {
        device.setUpPhone()
        // The panel must not be in the app, so that the picture request fails during setup.
        forgetPanel()
        AppConfiguration.STARTED_FROM_SPLASH = true
        val event = LocalEvent(dvrTime = Date(), alarmCentral = SimplifiedAlarmCentral(71, "Galpao", "001A3F008000"), eventIndex = 12, numPictures = 1)
        val intent = Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity::class.java).putExtra("LOCAL_EVENT", event)
        val details = Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
        assertTrue(details.viewModel!!.pictureOneStateLiveData.value is PictureRequest.PictureRequestError)
        // On a phone an error no one handles ends the app through the thread's uncaught exception handler.
        val crashes = mutableListOf<Throwable>()
        // A throwable that would end the app is collected here instead, and the `finally` clears
        // the handler so later tests run without it.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            details.tap(R.id.sensorPictureOne, R.id.tryAgainButton)
            device.pump()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /** The type of the file handed to the share chooser, and its size. */
    private fun EventDetailsActivity.shared(): Pair<String, Long> {
        // The share chooser wraps the real send intent in `EXTRA_INTENT`, and its stream URI gives
        // the file.
        val send = shadowOf(this).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        return send.type!! to size(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)
    }

    /**
     * Reads the size column of the first row from the content resolver. A null cursor or a missing
     * column throws, failing the test.
     */
    private fun size(uri: Uri) = RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)!!
        .use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) }

    /**
     * The picture and channel views both contain share and download buttons with the same ids, so
     * the button is looked up inside the given parent.
     */
    private fun EventDetailsActivity.tap(parent: Int, button: Int) =
        findViewById<View>(parent).findViewById<View>(button).performClick()

    @Test
    @Config(shadows = [ScreenSurfaceViewShadow::class])
    fun thePictureAndTheLinkedVideoAreSharedAndSaved() {
        System.setProperty("panel.host", "127.0.0.1")
        System.setProperty("panel.port", server.port().toString())
        device.setUpPhone()
        // File storage is initialized with the application before anything is downloaded.
        FileManager.init(RuntimeEnvironment.getApplication())
        forgetPanel()
        // Id 71 matches the `SimplifiedAlarmCentral` of the event, so details find this panel in
        // memory.
        AlarmManager.addAlarmDevice(AlarmDevice(AlarmDeviceModel(id = 71, macAddress = "001A3F008000", password = "123456")))
        Recorder.reset()
        // Recorder id 23 and channel id 301 match the event's `videoDeviceId` and channel, which
        // links the camera to the event.
        val camera = VideoDevice(
            VideoDeviceModel(
                id = 23, name = "DVR", user = "admin", password = "admin123", ip = "127.0.0.1", servicePort = 37777,
                serial = Recorder.find("127.0.0.1", 37777).serial, connections = Connections(isIpEnabled = true)
            ).apply { channels = mutableListOf(ChannelModel(id = 301, name = "CAM1", index = 0, order = 0)) }
        ).also { VideoManager.addVideoDevice(it) }
        // The recorder must be connected before the screen opens, for the linked video to be
        // playable.
        camera.run(ChannelOperation.CONNECT)
        // What EventsFragment.onEventClicked opens for an event linked to the camera, in the running app.
        AppConfiguration.STARTED_FROM_SPLASH = true
        val event = LocalEvent(
            dvrTime = Date(br.com.pelretra.guardianrefactor.account.recordedAt(10)), videoDeviceId = 23, channel = EventChannel(301),
            alarmCentral = SimplifiedAlarmCentral(71, "Galpao", "001A3F008000"), eventIndex = 12, numPictures = 1
        )
        val intent = Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity::class.java).putExtra("LOCAL_EVENT", event)
        val details = Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
        val model = details.viewModel!!
        // Sharing and downloading need the picture loaded first.
        CloudSession.waitUntil(40_000) { model.pictureOneStateLiveData.value is PictureRequest.PictureLoaded }

        details.tap(R.id.sensorPictureOne, R.id.shareButton)
        details.shared().let { assertEquals("image/jpeg", it.first); assertTrue(it.second > 0) }
        details.tap(R.id.sensorPictureOne, R.id.downloadButton)
        // The download result's second element is the saved file's URI, which must point at a
        // non-empty file.
        assertTrue(size(model.downloadImageLiveEvent.value!!.second) > 0)

        // Pressing play makes the channel switch to playback of the recording.
        details.tap(R.id.channelView, R.id.playerButton)
        val channel = camera.getChannelByIndex(0)!!
        CloudSession.waitUntil(30_000) { channel.videoMode == VideoMode.PLAYBACK && channel.isPlaying }
        details.tap(R.id.channelView, R.id.shareButton)
        // Sharing the video completes asynchronously, so the test waits for the chooser to start
        // before reading it.
        CloudSession.waitUntil(30_000) { shadowOf(details).peekNextStartedActivity() != null }
        details.shared().let { assertEquals("video/mp4", it.first); assertTrue(it.second > 0) }
        details.tap(R.id.channelView, R.id.downloadButton)
        // The video download likewise finishes later, and it is checked once `downloadLiveEvent`
        // has a value.
        CloudSession.waitUntil(30_000) { model.downloadLiveEvent.value != null }
        assertTrue(size(model.downloadLiveEvent.value!!.second) > 0)
    }
}
