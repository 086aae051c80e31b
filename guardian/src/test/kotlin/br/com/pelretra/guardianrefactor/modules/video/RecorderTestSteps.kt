package br.com.pelretra.guardianrefactor.modules.video

import androidx.lifecycle.LiveData
import br.com.pelretra.guardianrefactor.account.CloudSession
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import device.Device
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.rules.ExternalResource
import stubs.recorder.Recorder
import java.util.concurrent.TimeUnit

/** Runs one channel operation on the recorder and waits for its answer. */
fun VideoDevice.run(operation: ChannelOperation, channel: Int? = null, deviceModel: VideoDeviceModel? = null): Any =
    channelOperation(operation, channel, deviceModel = deviceModel).timeout(30, TimeUnit.SECONDS).blockingGet()

/** Lets the main looper and the background work run until the live data holds a value. */
fun <T> LiveData<T>.await(device: Device): T? {
    for (i in 0 until 300) {
        device.settle()
        value?.let { return it }
        Thread.sleep(20)
    }
    return value
}

/** Pumps the device until [done] holds or about [seconds] pass. */
fun Device.pumpUntil(seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        pump()
        if (done()) return
        Thread.sleep(100)
    }
}

/** The simulated 4-channel DVR at 127.0.0.1:37777 (user admin), reached by its IP address. */
fun dvr(id: Int = -1, password: String = "admin123", serial: String = "") = VideoDevice(
    VideoDeviceModel(
        id = id, name = "DVR", user = "admin", password = password, ip = "127.0.0.1",
        servicePort = 37777, serial = serial, connections = Connections(isIpEnabled = true)
    )
)

/** The simulated vehicle recorder (MVD, 2 channels, 127.0.0.5:37777) in the manager and connected, during [block]. */
fun <T> withVehicleRecorder(id: Int, block: (VideoDevice) -> T): T {
    System.setProperty("recorder.devices", "127.0.0.5:37777/type=MVD/channels=2/serial=MVD00000001")
    Recorder.reset()
    try {
        val truck = VideoDevice(
            VideoDeviceModel(
                id = id, name = "Truck", user = "admin", password = "admin123", ip = "127.0.0.5", servicePort = 37777,
                serial = "MVD00000001", model = "MVD", connections = Connections(isIpEnabled = true)
            )
        ).also { VideoManager.addVideoDevice(it) }
        truck.run(ChannelOperation.CONNECT)
        return block(truck)
    } finally {
        System.clearProperty("recorder.devices")
    }
}

/** Disconnects every recorder; they leave the manager once their disconnection is handled. */
fun disconnectRecorders() {
    VideoManager.disconnectAllVideoDevices()
    CloudSession.waitUntil { VideoManager.getVideoDevices().isEmpty() }
}

/** A signed-in user, fresh simulated recorders, and none an earlier test registered left in the manager. */
fun signInWithoutRecorders() {
    Recorder.reset()
    CloudSession.signIn(CloudSession.start())
    disconnectRecorders()
}

/**
 * The DVR registered on the cloud by a signed-in user, connected as a device being added, as the
 * registration form does; [prepare] runs before the manager takes it.
 */
fun registerDvr(prepare: (VideoDevice) -> Unit = {}): VideoDevice {
    signInWithoutRecorders()
    val recorder = dvr()
    recorder.channelOperation(ChannelOperation.CONNECT, skipSavingMethod = true).timeout(30, TimeUnit.SECONDS).blockingGet()
    val created = VideoDeviceRepository().createVideoDevice(recorder.getVideoDeviceModel).blockingGet().first()
    recorder.run(ChannelOperation.UPDATE_IDS, deviceModel = created)
    prepare(recorder)
    VideoManager.addVideoDevice(recorder)
    return recorder
}

/**
 * Around each test: the cloud stand-in (its URLs set before anything builds the REST client), fresh
 * simulated recorders, the main thread's Rx work run at once; the recorders disconnected after.
 */
class RecorderRule : ExternalResource() {
    override fun before() {
        CloudSession.start()
        Recorder.reset()
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    override fun after() {
        VideoManager.disconnectAllVideoDevices()
        RxAndroidPlugins.reset()
    }
}
