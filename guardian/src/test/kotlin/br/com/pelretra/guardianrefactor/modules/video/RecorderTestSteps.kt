package br.com.pelretra.guardianrefactor.modules.video

import androidx.lifecycle.LiveData
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import device.Device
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
