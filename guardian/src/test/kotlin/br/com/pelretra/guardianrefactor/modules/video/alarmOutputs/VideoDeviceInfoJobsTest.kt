package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs

import android.content.Intent
import android.app.Activity
import br.com.pelretra.guardianrefactor.modules.video.await
import br.com.pelretra.guardianrefactor.modules.video.run
import br.com.pelretra.guardianrefactor.account.texts
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.VideoDeviceInfoActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig.alarmOutputConfiguration.AlarmOutputConfigurationActivity
import com.google.android.material.button.MaterialButton
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.EventsViewModel
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.networkInfo.NetworkInfoViewModel
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.storage.VideoDeviceStorageInfoActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig.alarmOutputConfiguration.AlarmOutputConfigurationViewModel
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs
import br.com.pelretra.guardianrefactor.account.CloudSession
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.recorder.Recorder
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Jobs 63, 67, 74-77 against the simulated 4-channel DVR (127.0.0.1:37777) registered on the
 * cloud stand-in by a signed-in user: the advanced search, the alarm outputs' configuration and
 * commands, the storage list.
 */
@RunWith(RobolectricTestRunner::class)
class VideoDeviceInfoJobsTest {
    private val device = Device(System.out)
    private lateinit var recorder: VideoDevice

    @Before
    fun start() {
        Recorder.reset()
        CloudSession.signIn(CloudSession.start())
        // Devices an earlier test registered leave the manager once their disconnection is handled.
        VideoManager.disconnectAllVideoDevices()
        CloudSession.waitUntil { VideoManager.getVideoDevices().isEmpty() }
        recorder = VideoDevice(
            VideoDeviceModel(
                name = "DVR", user = "admin", password = "admin123", ip = "127.0.0.1",
                servicePort = 37777, connections = Connections(isIpEnabled = true)
            )
        )
        // Connected as a device being added, as the registration form does (job 40).
        recorder.channelOperation(ChannelOperation.CONNECT, thirdOption = true).timeout(30, TimeUnit.SECONDS).blockingGet()
        val created = VideoDeviceRepository().createVideoDevice(recorder.getVideoDeviceModel).blockingGet().first()
        recorder.run(ChannelOperation.UPDATE_IDS, deviceModel = created)
        recorder.run(ChannelOperation.MULTIBOX_INPUTS_OUTPUTS)
        VideoManager.addVideoDevice(recorder)
    }

    @After
    fun stop() {
        VideoManager.disconnectAllVideoDevices()
        CloudSession.waitUntil { VideoManager.getVideoDevices().isEmpty() }
    }

    private fun open(intent: Intent) {
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        device.pump()
    }

    private fun open(screen: Class<out Activity>) =
        open(Intent(RuntimeEnvironment.getApplication(), screen).putExtra("VIDEO_DEVICE_ID", recorder.getDeviceId))

    /** Pumps the device until [done] holds or about [seconds] pass. */
    private fun pumpUntil(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            device.pump()
            if (done()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun job67_anOutputsNewNameIsStoredOnTheCloud() {
        val output = recorder.getVideoDeviceModel.localAlarm!!.outputs.first()
        // As the alarm outputs list opens it for the tapped output of the recorder's local alarm.
        open(AlarmOutputConfigurationActivity.newIntent(RuntimeEnvironment.getApplication(), output.copy(), -1, recorder.getDeviceId))
        device.step("type editTextOutputName Siren")

        (shadowOf(device.current()).optionsMenu.findItem(R.id.save).actionView as MaterialButton).performClick()
        pumpUntil { device.current() !is AlarmOutputConfigurationActivity }

        assertEquals("Siren", recorder.getVideoDeviceModel.localAlarm!!.outputs.first().name)
        val stored = VideoDeviceRepository().getVideoDevices().blockingGet().first { it.id == recorder.getId }
        assertEquals("Siren", stored.localAlarm!!.outputs.first { it.index == output.index }.name)
    }

    @Test
    fun job75_theFirmwareIsCheckedAndUpdated() {
        open(VideoDeviceInfoActivity::class.java)
        device.step("tap layoutAboutDevice")
        pumpUntil { device.find("updateButton") != null }

        device.step("tap updateButton")
        pumpUntil { device.find("updateNowButton") != null }
        device.step("tap updateNowButton")
        val finished = RuntimeEnvironment.getApplication().getString(R.string.finish_update)
        pumpUntil(60) { texts(device.current()!!.window.decorView).contains(finished) }

        assertTrue(texts(device.current()!!.window.decorView).contains(finished))
        assertTrue(Recorder.find("127.0.0.1", 37777).firmware.endsWith(".U"))
    }

    @Test
    fun job76_theNetworkInfoShowsTheRecordersAddress() {
        open(VideoDeviceInfoActivity::class.java)
        device.step("tap layoutNetworkInfo")
        pumpUntil { device.find("127.0.0.1") != null }

        assertTrue(texts(device.current()!!.window.decorView).contains("127.0.0.1"))
    }

    @Test
    fun job77_anOutputCommandedOnReadsBackOn() {
        val viewModel = AlarmOutputsViewModel()
        viewModel.onCreate(recorder.getDeviceId)
        val local = viewModel.alarmOutputsListLiveData.await(device)!!.first().localAlarmOutputs!!.first()

        viewModel.sendAlarmOutputCommand(recorder.getDeviceId, local.copy(state = 1), -1) {}

        assertEquals(R.string.alarm_output_activated, viewModel.messageLiveData.await(device))
        assertTrue(Recorder.find("127.0.0.1", 37777).alarmOutputs[local.index])
        viewModel.alarmOutputsListLiveData.value = null
        viewModel.updateAlarmOutputsListStates(recorder.getDeviceId)
        assertEquals(1, viewModel.alarmOutputsListLiveData.await(device)!!.first().localAlarmOutputs!!.first().state)
    }

    @Test
    fun job74_theStorageListShowsTheRecordersDisks() {
        val app = RuntimeEnvironment.getApplication()
        app.startActivity(
            Intent(app, VideoDeviceStorageInfoActivity::class.java).putExtra("VIDEO_DEVICE_ID", recorder.getDeviceId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        device.pump()

        val list = device.find("storageListRecyclerView") as RecyclerView
        assertTrue(list.adapter!!.itemCount > 0)
    }

    @Test
    fun job63_aSearchListsEventsOfTheChosenChannelAndDay() {
        val viewModel = EventsViewModel()
        viewModel.onCreate()
        viewModel.setChannel(ChannelPair(recorder.getDeviceId, 1))
        val day = Calendar.getInstance().apply { add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }
        viewModel.setStartDate(day.clone() as Calendar)
        viewModel.setEndDate((day.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59) })
        viewModel.setEventType(EventTypeIvs.ALL_EVENTS)

        viewModel.searchEvents()

        val events = viewModel.eventsFoundLiveData.await(device)!!
        assertTrue(events.isNotEmpty())
        assertTrue(events.all { it.second.channelIndex == 1 })
        assertTrue(events.all { it.second.startTime.get(Calendar.DATE) == day.get(Calendar.DATE) })
    }

    @Test
    fun job63_aSearchWithoutAChannelIsRefused() {
        val viewModel = EventsViewModel()
        viewModel.onCreate()

        viewModel.searchEvents()

        assertEquals(R.string.channels_desc, viewModel.errorLiveData.await(device))
    }
}
