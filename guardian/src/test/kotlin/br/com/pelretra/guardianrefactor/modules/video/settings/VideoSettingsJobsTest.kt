package br.com.pelretra.guardianrefactor.modules.video.settings

import br.com.pelretra.guardianrefactor.account.open
import br.com.pelretra.guardianrefactor.modules.video.disconnectRecorders
import br.com.pelretra.guardianrefactor.modules.video.pumpUntil
import br.com.pelretra.guardianrefactor.modules.video.registerDvr
import android.app.Activity
import android.content.Intent
import br.com.pelretra.guardianrefactor.modules.video.await
import br.com.pelretra.guardianrefactor.modules.video.run
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.account.texts
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.CompressionDialog
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configImageParams.ConfigImageParametersActivity
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configList.ConfigChannelListActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import org.robolectric.Shadows.shadowOf
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.settings.changePassword.ChangePasswordViewModel
import br.com.pelretra.guardianrefactor.modules.video.settings.dateTime.DateTimeViewModel
import br.com.pelretra.guardianrefactor.modules.video.settings.reboot.RebootViewModel
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.DahuaDeviceTimeModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import com.company.NetSDK.CFG_ENCODE_INFO
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.recorder.Recorder
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The recorder's settings through the settings screens (opened as the home card's settings button opens them) and view models, against the simulated 4-channel DVR
 * (127.0.0.1:37777, admin / admin123) registered on the cloud stand-in by a signed-in user.
 */
@RunWith(RobolectricTestRunner::class)
class VideoSettingsJobsTest {
    private val device = Device(System.out)
    private lateinit var recorder: VideoDevice

    @Before
    fun start() {
        recorder = registerDvr()
    }

    @After
    fun stop() = disconnectRecorders()

    /**
     * Extras passed by a caller replace this default entirely, so channel screens receive only
     * SELECTED_CHANNELS.
     */
    private fun open(screen: Class<out Activity>, extras: Intent.() -> Unit = { putExtra("VIDEO_DEVICE_ID", recorder.getDeviceId) }) =
        device.open(screen, extras)

    /**
     * Save is an action view in the options menu, read through Robolectric's shadow of the current
     * activity. It only works once that screen has built its menu.
     */
    private fun saveButton(): MaterialButton =
        shadowOf(device.current()).optionsMenu.findItem(R.id.save).actionView as MaterialButton

    /** The entries the settings list holds (a short screen shows only the first ones). */
    private fun settingsEntries(): List<String> =
        ((device.find("itemsList") as RecyclerView).adapter as VideoSettingsListAdapter).currentList
            .map { device.current()!!.getString(it.menuTitle) }

    /**
     * The full menu for the admin user, in display order. The first test compares it exactly, so
     * order counts.
     */
    private val titles = listOf(
        "Change password", "Config alarm outputs title", "Config channel title", "Web interface menu title", "Date time", "Reboot device"
    )

    @Test
    fun theSettingsMenuFollowsAdminRightsAndAlarmSupport() {
        open(VideoSettingsActivity::class.java)
        assertEquals(titles, settingsEntries())

        val viewer = VideoDevice(
            VideoDeviceModel(
                name = "IPC", user = "viewer", password = "admin123", ip = "127.0.0.2",
                servicePort = 37777, connections = Connections(isIpEnabled = true)
            )
        )
        // Connects without saving, as registerDvr does, with the same 30 s limit.
        viewer.channelOperation(ChannelOperation.CONNECT, skipSavingMethod = true).timeout(30, TimeUnit.SECONDS).blockingGet()
        VideoManager.addVideoDevice(viewer)
        open(VideoSettingsActivity::class.java) { putExtra("VIDEO_DEVICE_ID", viewer.getDeviceId) }
        // For viewer the menu keeps three of the six entries, in the same relative order.
        assertEquals(listOf("Change password", "Config alarm outputs title", "Date time"), settingsEntries())
    }

    @Test
    fun theNewPasswordIsSetOnTheRecorderAndTheCloud() {
        open(VideoSettingsActivity::class.java)
        device.step("tap Change password")
        device.step("type currentPasswordEditText admin123")
        device.step("type newPasswordEditText N3wPass99")
        device.step("type confirmPasswordEditText N3wPass99")

        saveButton().performClick()
        // Waits for both the simulated recorder's stored password and the app model's. Waiting on
        // only one would let the assertions below race the other.
        device.pumpUntil { Recorder.find("127.0.0.1", 37777).users["admin"]!!.password == "N3wPass99" && recorder.getPassword == "N3wPass99" }

        assertEquals("N3wPass99", Recorder.find("127.0.0.1", 37777).users["admin"]!!.password)
        assertEquals("N3wPass99", recorder.getPassword)
        // single also requires the cloud to hold exactly one entry with this id.
        val stored = VideoDeviceRepository().getVideoDevices().blockingGet().single { it.id == recorder.getId }
        assertEquals("N3wPass99", stored.password)
    }

    @Test
    fun theChannelSettingsListTheChannelsAndOpenTheEncoderOfOne() {
        open(VideoSettingsActivity::class.java)
        device.step("tap Config channel title")
        device.step("tap layoutEnconder")
        // Four rows, one per channel of the 4-channel DVR.
        device.pumpUntil { (device.find("channelsList") as? RecyclerView)?.adapter?.itemCount == 4 }
        assertTrue(device.current() is ConfigChannelListActivity)
        val names = recorder.getVideoDeviceModel.channels.map { it.name }
        // Row texts must equal the model's channel names, in channel order.
        assertEquals(names, texts(device.find("channelsList")!!))

        // Tapping the second name must hand the encoder screen channel index 1, checked below.
        device.step("tap ${names[1]}")

        assertTrue(device.current() is EncoderConfigActivity)
        assertEquals(1, (device.current()!!.intent.getParcelableExtra<ChannelPair>("SELECTED_CHANNELS"))!!.channelIndex)
    }

    @Test
    fun aNewFrameRateReadsBackFromTheRecorder() {
        open(EncoderConfigActivity::class.java) { putExtra("SELECTED_CHANNELS", ChannelPair(recorder.getDeviceId, 0)) }
        device.pumpUntil { device.find("layoutFrames") != null }
        // The warning dialog is dismissed only when it shows, so the taps below reach the screen
        // either way.
        if ("WarnDialog" in device.dialogNames()) device.step("tap Ok")

        device.step("tap layoutFrames")
        device.step("tap Fps: 16")
        device.step("tap Save")
        // The message dialog is taken as the sign that the save has finished.
        device.pumpUntil { "MessageDialog" in device.dialogNames() }

        // Reads channel 0's encoder from the recorder, not from the screen. The answer is a pair
        // whose first item is CFG_ENCODE_INFO, and main stream 0 must now hold 16 fps.
        val info = recorder.run(ChannelOperation.GET_CHANNEL_ENCODER, 0) as Pair<*, *>
        assertEquals(16f, (info.first as CFG_ENCODE_INFO).stuMainStream[0].stuVideoFormat.nFrameRate)
    }

    @Test
    fun theCodecDialogOpensWithoutACodecList() {
        open(EncoderConfigActivity::class.java) { putExtra("SELECTED_CHANNELS", ChannelPair(recorder.getDeviceId, 0)) }
        device.pumpUntil { device.find("layoutFrames") != null }
        if ("WarnDialog" in device.dialogNames()) device.step("tap Ok")

        // Built directly with two nulls, and the test checks only that it shows.
        CompressionDialog.newInstance(null, null, true).show((device.current() as AppCompatActivity).supportFragmentManager, CompressionDialog.TAG)
        device.pump()

        assertTrue("CompressionDialog" in device.dialogNames())
    }

    @Test
    fun aNewBrightnessReadsBackFromTheRecorder() {
        val color = Recorder.find("127.0.0.1", 37777).channels[0].color.stuColor[0]
        // Set on the recorder before the screen opens, so a slider reaching 30 shows the screen
        // read the recorder.
        color.nBrightness = 30
        open(ConfigImageParametersActivity::class.java) { putExtra("SELECTED_CHANNELS", ChannelPair(recorder.getDeviceId, 0)) }
        val slider = device.find("brightnessSlider") as Slider
        // The slider is found before the read ends, so the test waits on its value.
        device.pumpUntil { slider.value == 30f }
        assertEquals(30f, slider.value)

        device.step("drag brightnessSlider 80")
        // Waits for any change from 30, then requires exactly 80, so the drag must reach the
        // recorder as its final value.
        device.pumpUntil { Recorder.find("127.0.0.1", 37777).channels[0].color.stuColor[0].nBrightness != 30 }

        assertEquals(80, Recorder.find("127.0.0.1", 37777).channels[0].color.stuColor[0].nBrightness)
    }

    @Test
    fun aWrongCurrentPasswordIsRefused() {
        val viewModel = ChangePasswordViewModel()

        viewModel.changePassword(recorder.getDeviceId, "wrong-one", "N3wPass99")

        assertEquals(R.string.invalid_current_password, viewModel.errorLiveData.await(device))
        // The app model keeps the old password after the refusal.
        assertEquals("admin123", recorder.getPassword)
    }

    @Test
    fun aManualDateAndTimeReadsBackFromTheRecorder() {
        val viewModel = DateTimeViewModel()
        viewModel.setDevice(recorder.getDeviceId)
        // 4 March 2031, 05:06:00. Calendar counts months from 0, so MARCH is 2, while the
        // recorder's reading is expected to give 3.
        val date = Calendar.getInstance().apply { set(2031, Calendar.MARCH, 4, 5, 6, 0) }

        viewModel.setTimeManual(date)
        // The first await returns as soon as loading holds any value, even true. The loop then
        // waits up to 100 rounds of 20 ms for false.
        viewModel.isLoadingLiveData.await(device)
        for (i in 0 until 100) { if (viewModel.isLoadingLiveData.value == false) break; device.settle(); Thread.sleep(20) }

        val time = recorder.run(ChannelOperation.GET_DEVICE_TIME) as DahuaDeviceTimeModel
        // Seconds are not compared.
        assertEquals(listOf(2031L, 3L, 4L, 5L, 6L), listOf(time.year, time.month, time.day, time.hour, time.minute))
    }

    @Test
    fun rebootsAndComesBack() {
        val viewModel = RebootViewModel()

        viewModel.rebootDevice(recorder.getDeviceId)

        // await waits up to about 6 s for the reconnection to report finished.
        assertEquals(true, viewModel.onReconnectionProcessFinishedLiveData.await(device))
    }
}
