package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs

import br.com.pelretra.guardianrefactor.account.open
import br.com.pelretra.guardianrefactor.modules.video.disconnectRecorders
import br.com.pelretra.guardianrefactor.modules.video.pumpUntil
import br.com.pelretra.guardianrefactor.modules.video.registerDvr
import android.app.Activity
import android.view.View
import br.com.pelretra.guardianrefactor.modules.video.await
import br.com.pelretra.guardianrefactor.modules.video.run
import br.com.pelretra.guardianrefactor.account.texts
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.VideoDeviceInfoActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.networkInfo.NetworkInfoActivity
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.networkInfo.NetworkInfoViewModel
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import androidx.lifecycle.ViewModelProvider
import br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig.AlarmConfigListActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig.alarmOutputConfiguration.AlarmOutputConfigurationActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.devicesInfo.video.storage.VideoDeviceStorageInfoActivity
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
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

/**
 * Against the simulated 4-channel DVR (127.0.0.1:37777) registered on the
 * cloud stand-in by a signed-in user: the alarm outputs' configuration and commands, the storage
 * list, the firmware and the network information.
 */
@RunWith(RobolectricTestRunner::class)
class VideoDeviceInfoJobsTest {
    private val device = Device(System.out)
    /**
     * Set in start before any test body runs, and every test reads its id, model or address.
     */
    private lateinit var recorder: VideoDevice

    @Before
    fun start() {
        // The prepare step runs MULTIBOX_INPUTS_OUTPUTS while the DVR is connected but not yet in
        // the manager. This way the alarm data the first test reads from localAlarm is in the
        // model before any screen opens.
        recorder = registerDvr { it.run(ChannelOperation.MULTIBOX_INPUTS_OUTPUTS) }
    }

    /**
     * disconnectRecorders waits until the manager holds no recorders, so the next test's
     * registration starts from an empty manager.
     */
    @After
    fun stop() = disconnectRecorders()

    private fun open(screen: Class<out Activity>) = device.open(screen) { putExtra("VIDEO_DEVICE_ID", recorder.getDeviceId) }

    @Test
    fun anOutputsNewNameTypeAndTimerAreStoredOnTheCloud() {
        // The output as read before the edit. Its index, not its name, later picks the same output
        // from the cloud copy, because the name changes.
        val output = recorder.getVideoDeviceModel.localAlarm!!.outputs.first()
        // Config alarm outputs: the local alarm's row opens its outputs (the multibox has a row too); a tap opens one.
        open(AlarmConfigListActivity::class.java)
        device.step("tap ${device.current()!!.getString(R.string.local_alarm)}")
        device.step("tap ${output.name}")
        device.step("type editTextOutputName Siren")
        // From a switch (type 1) to a button (type 0) held for 30 s.
        device.step("tap typeButton")
        device.step("type editTextOutputDuration 30")

        device.step("tap Save")
        // Save leaves the configuration screen once it is done, and waiting for that keeps the
        // reads below from racing it. pumpUntil gives up after 20 s without failing, so a save
        // that never finishes shows up in the assertions.
        device.pumpUntil { device.current() !is AlarmOutputConfigurationActivity }

        val saved = recorder.getVideoDeviceModel.localAlarm!!.outputs.first()
        // Name Siren, type 0 and timer 30 are the three values typed or toggled above.
        assertEquals(listOf("Siren", 0, 30), listOf(saved.name, saved.type, saved.timer))
        val stored = VideoDeviceRepository().getVideoDevices().blockingGet().first { it.id == recorder.getId }
            .localAlarm!!.outputs.first { it.index == output.index }
        assertEquals(listOf("Siren", 0, 30), listOf(stored.name, stored.type, stored.timer))
    }

    @Test
    fun theFirmwareIsCheckedAndUpdated() {
        open(VideoDeviceInfoActivity::class.java)
        device.step("tap layoutAboutDevice")
        // The update button appears only after the firmware check answers. Up to 20 s are pumped
        // for it.
        device.pumpUntil { device.find("updateButton") != null }

        device.step("tap updateButton")
        device.pumpUntil { device.find("updateNowButton") != null }
        device.step("tap updateNowButton")
        val finished = RuntimeEnvironment.getApplication().getString(R.string.finish_update)
        // The update gets 60 s, three times the default wait. The finish text comes from the app's
        // string resource, so it matches whatever language the screen shows.
        device.pumpUntil(60) { texts(device.current()!!.window.decorView).contains(finished) }

        assertTrue(texts(device.current()!!.window.decorView).contains(finished))
        // The simulated recorder's own firmware is checked too, so a finish message alone cannot
        // pass the test.
        assertTrue(Recorder.find("127.0.0.1", 37777).firmware.endsWith(".U"))
    }

    @Test
    fun theNetworkInfoShowsTheRecordersAddress() {
        open(VideoDeviceInfoActivity::class.java)
        device.step("tap layoutNetworkInfo")
        // find is given visible text here and view ids elsewhere. The address appears once the
        // network read has answered.
        device.pumpUntil { device.find("127.0.0.1") != null }

        assertTrue(texts(device.current()!!.window.decorView).contains("127.0.0.1"))
        // The address and the MAC lie below the toolbar, each value under its title.
        fun top(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
        val toolbar = device.find("toolbarNetwork")!!
        for (row in listOf("ipAddressIPV4", "ethMacAddress")) {
            // Title and value are looked up inside each row's own view, so the two rows do not mix
            // their children.
            val title = device.find(row)!!.findViewById<View>(R.id.itemTitle)
            val value = device.find(row)!!.findViewById<View>(R.id.itemContent)
            assertTrue(top(title) >= top(toolbar) + toolbar.height && top(value) >= top(title) + title.height)
        }
    }

    @Test
    fun theNetworkInfoLeftAndReturnedToShowsAFailedReadOnce() {
        open(VideoDeviceInfoActivity::class.java)
        device.step("tap layoutNetworkInfo")
        device.pumpUntil { device.find("127.0.0.1") != null }
        // Kept so the check after going back can compare instances with ===, not just screen
        // types.
        val screen = device.current() as NetworkInfoActivity
        open(VideoDeviceInfoActivity::class.java)
        device.step("back")
        // The same instance proves that going back resumed the kept screen instead of creating a
        // new one.
        assertTrue(device.current() === screen)

        // A read that fails after the return: the view model reports it as its reads do.
        ViewModelProvider(screen)[NetworkInfoViewModel::class.java].deviceConnectErrorLivedata.value = true
        device.pump()

        // Exactly one dialog: the return must not cause the same error to be shown twice.
        assertEquals(1, screen.supportFragmentManager.fragments.count { it is MessageDialog })
    }

    @Test
    fun anOutputCommandedOnReadsBackOn() {
        // Used without any screen. onCreate starts the load for the given device id.
        val viewModel = AlarmOutputsViewModel()
        viewModel.onCreate(recorder.getDeviceId)
        // await settles the device and checks the value up to 300 times, 20 ms apart, about 6 s in
        // all.
        val local = viewModel.alarmOutputsListLiveData.await(device)!!.first().localAlarmOutputs!!.first()

        // A copy with state 1 asks for the output to be switched on.
        viewModel.sendAlarmOutputCommand(recorder.getDeviceId, local.copy(state = 1), -1) {}

        assertEquals(R.string.alarm_output_activated, viewModel.messageLiveData.await(device))
        assertTrue(Recorder.find("127.0.0.1", 37777).alarmOutputs[local.index])
        // Cleared first, because otherwise await below would return the old list at once instead
        // of the refreshed one.
        viewModel.alarmOutputsListLiveData.value = null
        viewModel.updateAlarmOutputsListStates(recorder.getDeviceId)
        // State 1 read back shows that the refresh takes its state from the recorder, which the
        // previous check showed switched on.
        assertEquals(1, viewModel.alarmOutputsListLiveData.await(device)!!.first().localAlarmOutputs!!.first().state)
    }

    @Test
    fun outputsOfARecorderNoLongerHeldStopLoadingWithAnError() {
        val viewModel = AlarmOutputsViewModel()

        // "removed" is not the device id of any recorder the manager holds.
        viewModel.onCreate("removed")

        // Read with no pumping, so the test expects loading stopped and the error set during
        // onCreate itself.
        assertEquals(false, viewModel.loadingLiveData.value)
        assertEquals(R.string.error_connecting_to_device_try_again, viewModel.errorMessageLiveData.value)
    }

    @Test
    fun theStorageListShowsTheRecordersDisks() {
        open(VideoDeviceStorageInfoActivity::class.java)

        // No wait before reading the list, so the test expects the disks in the adapter by the
        // time open returns.
        val list = device.find("storageListRecyclerView") as RecyclerView
        assertTrue(list.adapter!!.itemCount > 0)
    }
}
