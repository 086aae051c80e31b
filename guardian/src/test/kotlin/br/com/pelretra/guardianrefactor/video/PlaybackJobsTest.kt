package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.modules.video.disconnectRecorders
import br.com.pelretra.guardianrefactor.modules.video.dvr
import br.com.pelretra.guardianrefactor.modules.video.run
import br.com.pelretra.guardianrefactor.modules.video.withVehicleRecorder
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.account.recordedAt
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.startPanelRelay
import br.com.pelretra.guardianrefactor.account.tapText
import br.com.pelretra.guardianrefactor.account.texts
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchActivity
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackActivity
import br.com.pelretra.guardianrefactor.modules.video.playback.PlaybackViewModel
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.EventRecord
import br.com.pelretra.guardianrefactor.video.models.TimelineChannelRecords
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import com.company.PlaySDK.IPlaySDK
import device.Device
import device.PhoneTestRunner
import device.ScreenSurfaceViewShadow
import device.WebViewShadow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.panel.PanelServer
import stubs.recorder.Recorder
import java.util.concurrent.TimeUnit

/**
 * The player screen, opened as a video card opens it (HomeFragment's extras)
 * on the simulated DVR at 127.0.0.1:37777 (cameras on channels 0-2); the screen's video views get a surface from
 * the device module's shadow, so the channels really play.
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A tall phone screen, so the player area below the toolbar has room for its grid.
@Config(shadows = [ScreenSurfaceViewShadow::class], qualifiers = "w411dp-h1200dp")
class PlaybackJobsTest {

    private lateinit var device: VideoDevice

    private lateinit var cloud: stubs.cloud.CloudServer

    @Before
    fun setUp() {
        cloud = CloudSession.start()
        // What MainActivity does at the app's start: files go under this test's app data directory.
        br.com.pelretra.guardianrefactor.utils.storage.FileManager.init(RuntimeEnvironment.getApplication())
        Recorder.reset()
        device = dvr(21, serial = Recorder.find("127.0.0.1", 37777).serial).also { VideoManager.addVideoDevice(it) }
        device.run(ChannelOperation.CONNECT)
    }

    private var screen: org.robolectric.android.controller.ActivityController<PlaybackActivity>? = null

    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy()
        disconnectRecorders()
    }

    /** What HomeFragment.onThumbnailSelected does for the tapped channels, then waits for them to play. */
    private fun open(vararg channels: Int, device: VideoDevice = this.device): PlaybackActivity {
        val pairs = channels.map { ChannelPair(device.getDeviceId, it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaybackActivity::class.java)
            .putParcelableArrayListExtra("SELECTED_CHANNELS", ArrayList(pairs))
            .putExtra("IS_SINGLE_VIEW", pairs.size == 1)
        screen = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup()
        val activity = screen!!.get()
        CloudSession.waitUntil(30_000) { channels.all { device.getChannelByIndex(it)?.isPlaying == true } }
        // ...and until each shows its first picture (the player port has a decoded frame).
        CloudSession.waitUntil { channels.all { IPlaySDK.PLAYQueryInfo(device.getChannelByIndex(it)!!.sdkPort, 1, ByteArray(64), 64, 0) != 0 } }
        return activity
    }

    private fun channel(index: Int = 0) = device.getChannelByIndex(index)!!

    private fun PlaybackActivity.tap(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private val PlaybackActivity.viewModel get() = ViewModelProvider(this)[PlaybackViewModel::class.java]

    /** The video shows at least 64 dp of its height on the screen (not a sliver under a panel). */
    private fun PlaybackActivity.videoOnScreen() = android.graphics.Rect().let {
        findViewById<View>(R.id.videoSurface).getGlobalVisibleRect(it) && it.height() >= 64 * resources.displayMetrics.density
    }

    /** No switch with this id waits on a command (the PGM list disables a row's switch while its command runs). */
    private fun View.noneDisabled(id: Int): Boolean =
        if (this is android.view.ViewGroup) (0 until childCount).all { getChildAt(it).noneDisabled(id) } else this.id != id || isEnabled

    @Test
    // The start command's phone: a finger on the empty slots' add icons fills them.
    @Config(qualifiers = "w320dp-h470dp")
    fun theGridPlaysEveryChannelAndPagesBySize() {
        val activity = open(0, 1)
        val pager = activity.findViewById<ViewPager2>(R.id.playerViewPager)
        assertEquals(1, pager.adapter!!.itemCount)

        // The first empty slot's add icon picks CAM3 of the recorder, which plays there.
        val phone = Device(System.out)
        fun add(camera: String) {
            phone.step("tap icAdd")
            phone.step("tap DVR")
            phone.step("tap channelImage in $camera")
        }
        add("CAM3")
        CloudSession.waitUntil { channel(2).isPlaying }
        // CAM4 (no camera, so no recording) in the last slot: played back, that slot alone says "No records".
        add("CAM4")
        activity.onNewTimeSet(recordedAt(60))
        CloudSession.waitUntil(30_000) { channel(0).videoMode == VideoMode.PLAYBACK && channel(0).isPlaying }
        CloudSession.waitUntil { phone.find("textNoRecords") != null }
        val slots = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvPlayers)
        assertEquals(listOf(false, false, false, true), (0 until 4).map { slots.layoutManager!!.findViewByPosition(it)!!.findViewById<View>(R.id.textNoRecords).isShown })

        // A long press selects a cell: its mark shows over it and on no other; a tap then unselects it.
        fun marked() = (0 until 4).map { slots.layoutManager!!.findViewByPosition(it)!!.findViewById<View>(R.id.iconCheck).isShown }
        phone.step("longpress VIDEO_CHANNEL_1")
        assertEquals(listOf(true, false, false, false), marked())
        assertTrue(slots.layoutManager!!.findViewByPosition(0)!!.findViewById<View>(R.id.whiteView).isShown)
        phone.step("tap VIDEO_CHANNEL_1")
        assertEquals(listOf(false, false, false, false), marked())

        // A tap on a cell opens that channel alone; a swipe moves to the next channel, which plays.
        activity.onClickChannel(0)
        CloudSession.waitUntil { activity.viewModel.isSingleView && channel(0).isPlaying }
        pager.currentItem = 1
        CloudSession.waitUntil { channel(1).isPlaying }
        assertEquals(listOf(1), activity.viewModel.getChannelsOnScreen().mapNotNull { it.second?.channelPair?.channelIndex })
    }

    @Test
    fun aRecycledGridPageLetsGoOfItsChannels() {
        val activity = open(0, 1)
        val helpers = activity.viewModel.getChannelsOnScreen().mapNotNull { it.second }
        assertTrue(helpers.all { it.surface != null && it.callback != null })

        // As when the pager recycles the page: its cells are recycled, to be bound to other channels.
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvPlayers).adapter = null
        assertTrue(helpers.all { it.surface == null && it.callback == null })
    }

    @Test
    // The start command's phone: the timeline shows below the video, its buttons behind the side arrow.
    @Config(qualifiers = "w320dp-h470dp")
    fun theTimelineSeeksThePlayback() {
        val activity = open(0)
        // A finger on the timeline's date button opens the calendar on the time shown; yesterday and 10:00 picked
        // there and Select play from then.
        val phone = Device(System.out)
        val today = java.text.SimpleDateFormat("dd/MM/yy", java.util.Locale.getDefault()).format(java.util.Date())
        // The side arrow slides the buttons in over the timeline; the transition moves on as frames are drawn.
        phone.step("tap sideArrow")
        phone.step("wait 300")
        phone.step("wait 300")
        assertTrue(phone.find(today).let { it is android.widget.TextView && it.text.toString() == today && it.getGlobalVisibleRect(android.graphics.Rect()) })
        // The record types dialog scrolls to its last row: Motion off.
        phone.step("tap Type")
        phone.step("tap motionSwitch")
        phone.step("tap Ok")
        assertFalse(EventType.MOTION in activity.findViewById<TimelineContainer>(R.id.timelineLayout).showEventType)
        phone.step("tap $today")
        phone.step("tap currentDateButton")
        val day = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DATE, -1); set(java.util.Calendar.HOUR_OF_DAY, 10); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0)
        }
        (phone.find("datePickerSpinner") as android.widget.DatePicker)
            .updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DATE))
        phone.step("tap applySelectionButton")
        phone.step("tap currentTimeButton")
        (phone.find("pickerHours") as android.widget.NumberPicker).value = 10
        (phone.find("pickerMinutes") as android.widget.NumberPicker).value = 0
        phone.step("tap applySelectionButton")
        phone.step("tap Select")
        CloudSession.waitUntil(30_000) { channel().videoMode == VideoMode.PLAYBACK && channel().isPlaying }
        var played = 0L
        CloudSession.waitUntil {
            played = runCatching { device.channelOperation(ChannelOperation.PLAYBACK_CURRENT_TIME, 0).timeout(5, TimeUnit.SECONDS).blockingGet() as Long }.getOrDefault(0L)
            played > 0
        }
        val from = day.timeInMillis
        assertTrue("played $played for $from", played in from - 60_000..from + 60_000)
    }

    @Test
    fun pauseAndSpeedOfThePlayback() {
        val activity = open(0)
        activity.onNewTimeSet(recordedAt(60))
        CloudSession.waitUntil(30_000) { channel().videoMode == VideoMode.PLAYBACK && channel().isPlaying }

        val phone = Device(System.out)
        phone.step("tap playerButton")
        CloudSession.waitUntil { channel().playerState == PlayerState.PAUSED }
        phone.step("tap advanceSpinner")
        phone.step("tap 2x")
        CloudSession.waitUntil { channel().isPlaying && activity.findViewById<TimelineContainer>(R.id.timelineLayout).currentSpeed == PlaybackSpeed.X2 }
        // The video view shows the pictures of the playback at its new speed.
        val surface = activity.findViewById<android.view.SurfaceView>(R.id.videoSurface).holder.surface
        CloudSession.waitUntil { IPlaySDK.frameOn(surface) != null }
    }

    @Test
    fun theHdButtonSwitchesTheLiveStream() {
        val activity = open(1)
        val before = channel(1).liveVideoQuality
        // The button takes taps once the stream's quality is known (isStreamQualityHDLiveEvent).
        CloudSession.waitUntil { activity.findViewById<View>(R.id.hdButton).performClick() }
        CloudSession.waitUntil { channel(1).liveVideoQuality != before && channel(1).isPlaying }
        assertEquals(if (before == VideoQuality.HIGH) VideoQuality.LOW else VideoQuality.HIGH, channel(1).liveVideoQuality)
    }

    @Test
    fun speakerAndTwoWayTalk() {
        val activity = open(0)
        activity.tap(R.id.speakerButton)
        CloudSession.waitUntil { channel().audioState == AudioState.ENABLED }

        shadowOf(activity).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        activity.tap(R.id.microphoneButton)
        CloudSession.waitUntil { device.isTwoWayAudioEnabled }
    }

    @Test
    fun snapshotAndRecording() {
        val activity = open(0)
        // The picture and the clip go to the phone's media store, and the snackbar says so.
        fun saved(message: Int): ByteArray {
            CloudSession.waitUntil { texts(activity.window.decorView).contains(activity.getString(message)) }
            return activity.contentResolver.openInputStream(activity.viewModel.showSnackbarLiveEvent.value!!.second)!!.use { it.readBytes() }
        }
        activity.tap(R.id.pictureButton)
        val picture = saved(R.string.image_saved_on_gallery)
        assertTrue(android.graphics.BitmapFactory.decodeByteArray(picture, 0, picture.size).width > 1)

        activity.tap(R.id.recordButton)
        CloudSession.waitUntil { activity.viewModel.isRecording }
        Thread.sleep(1_500)
        activity.tap(R.id.recordButton)
        assertTrue(saved(R.string.video_saved_on_gallery).isNotEmpty())
    }

    @Test
    fun theTimelineKeepsTheEventsItIsGiven() {
        val timeline = open(0).findViewById<TimelineContainer>(R.id.timelineLayout)
        // At 15 minutes a 20 s event is drawn a minute wide; the event given stays 20 s, for the next interval.
        val start = recordedAt(60)
        val event = EventRecord(start, start + 20_000, EventType.MOTION)
        timeline.setInterval(TimelineInterval.FIFTEEN_MINUTES)
        timeline.setEventsList(setOf(TimelineChannelRecords(ChannelPair(device.getDeviceId, 3), 0, 0, mutableListOf(event))))
        assertEquals(EventRecord(start, start + 20_000, EventType.MOTION), event)
    }

    @Test
    fun theTimelineOpensAdvancedSearchOnTheChannel() {
        val activity = open(2)
        activity.tap(R.id.advancedSearchButton)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AdvancedSearchActivity::class.java.name, next.component!!.className)
        assertEquals(ChannelPair(device.getDeviceId, 2), next.getParcelableExtra<ChannelPair>("SELECTED_CHANNELS"))
    }

    @Test
    // The start command's phone: the PTZ panel takes the timeline's place, its pages scroll.
    @Config(qualifiers = "w320dp-h470dp")
    fun thePtzPanelMovesFocusesAndGoesToAPreset() {
        val activity = open(0)
        val phone = Device(System.out)
        // A tap while the timeline still loads is ignored, so it taps until the arrows show.
        CloudSession.waitUntil { activity.findViewById<View>(R.id.ptzArrowRight).isShown || run { phone.tap("ptzButton"); false } }
        val camera = Recorder.find("127.0.0.1", 37777).channel(0)
        // The controller comes from the recorder in the background; a tap before it is ready does nothing.
        CloudSession.waitUntil { phone.tap("ptzArrowRight"); camera.pan > 0 }
        phone.step("tap plusButton in sliderFocus")
        phone.step("tap minusButton in sliderIris")
        assertEquals(listOf(0, 1, -1), listOf(camera.zoom, camera.focus, camera.iris))
        phone.step("tap PTZ_TAB_PRESET")
        phone.step("type editText 3")
        phone.step("tap goToPressetButton")
        assertEquals(3, camera.preset)
    }

    @Test
    // The start command's phone: a preset number too long for an Int is refused with the toast.
    @Config(qualifiers = "w320dp-h470dp")
    fun aPresetNumberTooLongIsRefused() {
        val activity = open(0)
        val phone = Device(System.out)
        CloudSession.waitUntil { activity.findViewById<View>(R.id.ptzArrowRight).isShown || run { phone.tap("ptzButton"); false } }
        phone.step("tap PTZ_TAB_PRESET")
        phone.step("type editText 99999999999")
        phone.step("tap goToPressetButton")
        assertEquals(activity.getString(R.string.preset_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBookmarkSavedFromThePlayerIsListedAgain() {
        CloudSession.signIn(cloud)
        val activity = open(0, 1)
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.saveBookmark))
        activity.onInputSubmitted("Front door", null)
        CloudSession.waitUntil { activity.viewModel.bookmarkId != null }

        // A new repository, as after a relaunch, lists it from the cloud with its channels.
        val listed = br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository().getBookmarks().blockingGet()
        assertEquals(2, listed.single { it.name == "Front door" }.channels.size)
    }

    @Test
    // The start command's phone: the video stays above the alerts panel.
    @Config(qualifiers = "w320dp-h470dp")
    fun theAlertsPanelSoundsTheSiren() {
        val camera = Recorder.find("127.0.0.1", 37777).channel(0)
        CloudSession.waitUntil { device.getVideoDeviceModel.channels.first { it.index == 0 }.supportsSirenControl }
        val activity = open(0)
        val phone = Device(System.out)
        phone.step("tap alertsButton")
        CloudSession.waitUntil { activity.findViewById<View?>(R.id.sirenStateIcon)?.isShown == true }
        assertTrue(activity.videoOnScreen())
        CloudSession.waitUntil { phone.tap("sirenStateIcon"); camera.sirenOn }
    }

    @Test
    // The start command's phone, whose WebView lays out its page: the video stays below the map.
    @Config(qualifiers = "w320dp-h470dp", shadows = [WebViewShadow::class])
    fun theGpsOverlayAndTheGpsScreenFollowTheVehicle() {
        withVehicleRecorder(22) { truck ->
            val activity = open(0, device = truck)
            Device(System.out).step("tap gpsButton")
            val map = activity.findViewById<android.webkit.WebView>(R.id.mapWebView)
            assertTrue(map.isShown && activity.videoOnScreen())
            assertEquals("file:///android_asset/gps_webview.html", shadowOf(map).lastLoadedUrl)
            val page = activity.assets.open("gps_webview.html").bufferedReader().readText()
            // The page defines the function the app calls with the vehicle's position...
            CloudSession.waitUntil(30_000) { shadowOf(map).lastEvaluatedJavascript?.contains("setupMarker") == true }
            assertTrue(page.contains("function setupMarker("))

            // ...and its full-screen button calls the app's interface, which opens the GPS screen on the vehicle.
            val bridge = shadowOf(map).getJavascriptInterface("JSInterface")
            val call = Regex("JSInterface\\.(\\w+)\\(\\)").find(page)!!.groupValues[1]
            bridge.javaClass.getMethod(call).also { assertTrue(it.isAnnotationPresent(android.webkit.JavascriptInterface::class.java)) }.invoke(bridge)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(listOf("MVD00000001"), intent.getStringArrayListExtra("DEVICES_ID"))
            val gps = Robolectric.buildActivity(br.com.pelretra.guardianrefactor.modules.gps.GpsActivity::class.java, intent).setup().get()
            // The recorder's fix in the SDK's units, as the screen decodes it; one vehicle gets no chips.
            val position = gps.findViewById<android.widget.TextView>(R.id.positionTextView)
            CloudSession.waitUntil(30_000) { position.isShown && position.text.isNotEmpty() }
            assertTrue(position.text.toString(), Regex(": -27\\.59\\d* -48\\.54\\d*$").containsMatchIn(position.text))
            assertFalse(gps.findViewById<View>(R.id.chipsList).isShown)
        }
    }

    @Test
    // The start command's phone (Robolectric's default screen): the video shows there too.
    @Config(qualifiers = "w320dp-h470dp")
    fun aPinchZoomsTheVideoAndPinchingTogetherResetsIt() {
        val activity = open(0)
        CloudSession.waitUntil { activity.findViewById<TimelineContainer>(R.id.timelineLayout).isPlaying }
        assertTrue(activity.findViewById<View>(R.id.videoSurface).getGlobalVisibleRect(android.graphics.Rect()))
        // Two fingers spread on the video; repeated while the player attaches its zoom listener.
        CloudSession.waitUntil {
            Device(System.out).step("pinch videoSurface 3")
            IPlaySDK.PLAYGetScale(channel().sdkPort, 0) > 1f
        }
        // Pinched together past the whole picture, the app sets the player back to identity.
        Device(System.out).step("pinch videoSurface 0.2")
        assertEquals(1f, IPlaySDK.PLAYGetScale(channel().sdkPort, 0), 0f)
    }

    @Test
    // The start command's phone: the trim sheet's calendar shows its time picker's buttons there.
    @Config(qualifiers = "w320dp-h470dp")
    fun aTrimmedStretchIsSharedAsAVideoFile() {
        val activity = open(0)
        val phone = Device(System.out)
        // Single view: the timeline's trim button (beside the side arrow) opens the trim sheet.
        phone.step("tap sideArrow")
        phone.step("wait 300")
        phone.step("wait 300")
        tapText(activity.window.decorView, activity.getString(R.string.trim_video))
        CloudSession.waitUntil { activity.supportFragmentManager.findFragmentByTag("TrimVideoBottomSheet") != null }
        // Start and end picked on their fields' calendars, at the time picker: a minute's stretch.
        fun pick(field: String, at: Long) {
            val time = java.util.Calendar.getInstance().apply { timeInMillis = at }
            phone.step("tap $field")
            phone.step("tap currentTimeButton")
            (phone.find("pickerHours") as android.widget.NumberPicker).value = time.get(java.util.Calendar.HOUR_OF_DAY)
            (phone.find("pickerMinutes") as android.widget.NumberPicker).value = time.get(java.util.Calendar.MINUTE)
            phone.step("tap applySelectionButton")
            phone.step("tap Select")
        }
        val start = recordedAt(15)
        pick("eventStartText", start)
        pick("eventEndText", start + 60_000)
        // A tap without the device's step, which would take the share sheet the app starts as the phone's own.
        phone.tap("shareButton")
        CloudSession.waitUntil(30_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val video = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        val size = activity.contentResolver.query(video, null, null, null, null)!!.use {
            it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(android.provider.OpenableColumns.SIZE))
        }
        assertTrue(size > 0)
    }

    @Test
    // The start command's phone.
    @Config(qualifiers = "w320dp-h470dp")
    fun aPgmSwitchesAfterThePlayerWasStoppedAndResumed() = withConnectedAmt4010 {
        val activity = open(0)
        // The user leaves the app and comes back to the player, then switches a PGM on.
        screen!!.pause().stop().restart().start().resume()
        activity.viewModel.onPgmPressed("001A3F004010", 4, true)
        CloudSession.waitUntil { activity.viewModel.messageLiveEvent.value == R.string.control_activated }
    }

    @Test
    // The start command's phone: the player's panels take the timeline's place below the video, their lists scroll.
    @Config(qualifiers = "w320dp-h470dp")
    fun theAlarmOutputsPanelSwitchesARecorderOutput() {
        // An AMT 4010 (19 PGMs) the app is connected to, and what the dashboard asks of a recorder before its card
        // opens the player (HomeViewModel).
        withConnectedAmt4010 { panels ->
            device.run(ChannelOperation.MULTIBOX_INPUTS_OUTPUTS)
            val activity = open(0)
            val phone = Device(System.out)
            // PGM 4 and the last one, on then off, the video shown all the while.
            phone.step("tap pgmControls")
            phone.step("tap AMT 4010")
            for (pgm in listOf(4, 19)) for (on in listOf(true, false)) {
                phone.step("tap swPgmStatus in Control: $pgm")
                CloudSession.waitUntil {
                    panels.panel("001A3F004010").pgmOn(pgm - 1) == on && activity.findViewById<View>(R.id.pgms).noneDisabled(R.id.swPgmStatus)
                }
                assertTrue(activity.videoOnScreen())
            }
            phone.step("tap backButton")
            assertFalse(activity.findViewById<View>(R.id.pgms).isShown)

            // The recorder's local output, then the multi-box's output 6.
            phone.step("tap alarmOutputs")
            phone.step("tap Local alarm")
            phone.step("tap outputSwitchButton")
            val recorder = Recorder.find("127.0.0.1", 37777)
            CloudSession.waitUntil { recorder.alarmOutputs[0] }
            phone.step("tap Multi-box 1")
            phone.step("tap outputSwitchButton in Alarm output indexed: 6")
            CloudSession.waitUntil { recorder.multiboxes[0].outputs[5] }
            assertTrue(activity.videoOnScreen())
            phone.step("tap backButton")
            assertFalse(activity.findViewById<View>(R.id.alarmsOutputs).isShown)
            assertTrue(activity.findViewById<View>(R.id.timelineLayout).isShown && activity.videoOnScreen())
        }
    }

    /** Runs [block] with an AMT 4010 (19 PGMs) on the panel stand-in that the app holds and is connected to. */
    private fun withConnectedAmt4010(block: (PanelServer) -> Unit) {
        val panels = startPanelRelay()
        val alarm = br.com.pelretra.guardianrefactor.amt.AlarmDevice(AlarmDeviceModel(macAddress = "001A3F004010", password = "1234"))
        try {
            AlarmManager.addAlarmDevice(alarm)
            alarm.alarmOperation(br.com.pelretra.guardianrefactor.amt.AlarmDevice.AlarmOperation.CONNECT).timeout(30, TimeUnit.SECONDS).blockingGet()
            block(panels)
        } finally {
            AlarmManager.removeAlarmDevice(alarm.getMacAddress, true).timeout(10, TimeUnit.SECONDS).blockingGet()
            panels.stop()
        }
    }
}
