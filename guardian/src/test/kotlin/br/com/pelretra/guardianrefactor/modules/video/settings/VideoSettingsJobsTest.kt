package br.com.pelretra.guardianrefactor.modules.video.settings

import androidx.lifecycle.LiveData
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.settings.changePassword.ChangePasswordViewModel
import br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.EncoderConfigViewModel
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
import br.com.pelretra.guardianrefactor.account.CloudSession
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
 * Jobs 66, 71 and 72 through the settings view models, against the simulated 4-channel DVR
 * (127.0.0.1:37777, admin / admin123) registered on the cloud stand-in by a signed-in user.
 */
@RunWith(RobolectricTestRunner::class)
class VideoSettingsJobsTest {
    private val device = Device(System.out)
    private lateinit var recorder: VideoDevice

    @Before
    fun start() {
        Recorder.reset()
        CloudSession.signIn(CloudSession.start())
        val model = VideoDeviceModel(
            name = "DVR", user = "admin", password = "admin123", ip = "127.0.0.1",
            servicePort = 37777, connections = Connections(isIpEnabled = true)
        )
        recorder = VideoDevice(model)
        // Connected as a device being added, as the registration form does (job 40).
        recorder.channelOperation(ChannelOperation.CONNECT, thirdOption = true).timeout(30, TimeUnit.SECONDS).blockingGet()
        val created = VideoDeviceRepository().createVideoDevice(recorder.getVideoDeviceModel).blockingGet().first()
        recorder.run(ChannelOperation.UPDATE_IDS, deviceModel = created)
        VideoManager.addVideoDevice(recorder)
    }

    @After
    fun stop() {
        VideoManager.disconnectAllVideoDevices()
    }

    private fun VideoDevice.run(operation: ChannelOperation, channel: Int? = null, deviceModel: VideoDeviceModel? = null): Any =
        channelOperation(operation, channel, deviceModel = deviceModel).timeout(30, TimeUnit.SECONDS).blockingGet()

    /** Lets the main looper and the background work run until the live data holds a value. */
    private fun <T> LiveData<T>.await(): T? {
        for (i in 0 until 300) {
            device.settle()
            value?.let { return it }
            Thread.sleep(20)
        }
        return value
    }

    @Test
    fun job66_aWrongCurrentPasswordIsRefused() {
        val viewModel = ChangePasswordViewModel()

        viewModel.changePassword(recorder.getDeviceId, "wrong-one", "N3wPass99")

        assertEquals(R.string.invalid_current_password, viewModel.errorLiveData.await())
        assertEquals("admin123", recorder.getPassword)
    }

    @Test
    fun job71_aManualDateAndTimeReadsBackFromTheRecorder() {
        val viewModel = DateTimeViewModel()
        viewModel.setDevice(recorder.getDeviceId)
        val date = Calendar.getInstance().apply { set(2031, Calendar.MARCH, 4, 5, 6, 0) }

        viewModel.setTimeManual(date)
        viewModel.isLoadingLiveData.await()
        for (i in 0 until 100) { if (viewModel.isLoadingLiveData.value == false) break; device.settle(); Thread.sleep(20) }

        val time = recorder.run(ChannelOperation.GET_DEVICE_TIME) as DahuaDeviceTimeModel
        assertEquals(listOf(2031L, 3L, 4L, 5L, 6L), listOf(time.year, time.month, time.day, time.hour, time.minute))
    }

    @Test
    fun job72_rebootsAndComesBack() {
        val viewModel = RebootViewModel()

        viewModel.rebootDevice(recorder.getDeviceId)

        assertEquals(true, viewModel.onReconnectionProcessFinishedLiveData.await())
    }
}
