/*
 * Keeps a process-wide registry of video devices keyed by device id, and runs their connect,
 * disconnect, removal and channel sync as reactive chains. Devices enter through addVideoDevice or
 * updateDevice. connectWithDevices and disconnectAllVideoDevices run one channel operation over a
 * snapshot of the map, and both keep their subscriptions in a single CompositeDisposable.
 * updateChannels compares the channel lists from before and after a connect, sends added or
 * removed channels to the repository, and then pushes the result back into the device.
 * executeSearch runs a timed LAN discovery through the SDK and emits each matching device as a
 * model.
 */
package br.com.pelretra.guardianrefactor.video

import android.os.SystemClock
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.extensions.isBlankSerial
import br.com.pelretra.guardianrefactor.utils.extensions.isPelretraFirmware
import br.com.pelretra.guardianrefactor.utils.extensions.isSerial
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.models.Connections
import br.com.pelretra.guardianrefactor.video.models.DeviceInfo
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import com.company.NetSDK.INetSDK
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import timber.log.Timber

object VideoManager {

    /**
     * Holds the subscriptions made by connectWithDevices and disconnectAllVideoDevices; nothing in
     * this object clears it.
     */
    private val disposables = CompositeDisposable()

    /**
     * Created on first use, which is the first updateChannels call that has channels to send.
     */
    private val videoRepository by lazy { VideoDeviceRepository() }

    /**
     * Key === Vincular Id of video device
     */
    internal val devices = LinkedHashMap<String, VideoDevice>()

    /**
     * Devices and channels indexes to sync the snapshot
     */
    val needToSyncSnapshotList = mutableSetOf<Int>()

    /**
     * The first registration wins: a second device with an id already in the map is ignored, while
     * updateDevice overwrites it.
     */
    fun addVideoDevice(videoDevice: VideoDevice) {

        val deviceId = videoDevice.getDeviceId

        if (!devices.containsKey(deviceId)) {
            devices[deviceId] = videoDevice
        }
    }

    fun checkIfAlreadyExists(deviceId: String): Boolean {
        return devices.containsKey(deviceId)
    }

    /**
     * Returns a copy, so callers can loop over it while the map changes, as
     * disconnectAllVideoDevices does when its callbacks remove entries.
     */
    fun getVideoDevices(): List<VideoDevice> {
        return devices.values.toList()
    }

    /**
     * A linear scan that returns the first device whose login id matches, or null.
     */
    fun getDeviceByLoginId(loginId: Long): VideoDevice? {
        return devices.values.find { it.getLoginId == loginId }
    }

    fun getChannel(deviceId: String, channelIndex: Int): ChannelModel? {
        // Only this lookup locks on the object; the other members read and write the map without
        // it.
        synchronized(this) {
            // Returns null when the device or its channel list is absent, or when no channel has
            // this index.
            return devices[deviceId]?.getVideoDeviceModel?.channels?.firstOrNull { it.index == channelIndex }
        }
    }

    fun isEmpty(): Boolean = devices.isEmpty()

    fun getDevicesAmount(): Int = devices.size

    /**
     * Each CONNECT runs on the io scheduler and delivers on the main thread; both the result and
     * any error are discarded.
     */
    fun connectWithDevices() {
        getVideoDevices().forEach { video ->
            video.channelOperation(ChannelOperation.CONNECT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})
                .disposedBy(disposables)
        }
    }

    fun getVideoDeviceByDeviceId(deviceId: String): VideoDevice? {
        return devices[deviceId]
    }

    fun getVideoDeviceById(id: Int): VideoDevice? {
        return devices.values.find { it.getId == id }
    }

    /**
     * Returns an error Single when no device has this id. A failed disconnect becomes false, so
     * the cleanup always runs and the Single still succeeds. Nothing happens until the caller
     * subscribes.
     */
    fun removeVideoDeviceById(id: Int): Single<Any> {

        val device = devices.values.find { it.getId == id }
            ?: return Single.error(Exception("Device not found"))

        return device
            .channelOperation(ChannelOperation.DISCONNECT)
            .onErrorReturnItem(false)
            .doOnTerminate {
                // Finds the key again by id when the chain ends, so it removes whichever entry
                // holds this id at that moment.
                val deviceId = devices.entries.find { it.value.getId == id }?.key

                deviceId?.let { devices.remove(it) }

                // Drops the stored capabilities and the cached images for every channel index of
                // the device.
                PreferencesHelper.removeVideoCapabilities(id = id)

                DiskLruImageCache.removeVideoDeviceImagesInCache(
                    device.getDeviceId,
                    device.getChannels.map { it.index }
                )
            }
    }

    /**
     * Inserts the device or replaces an existing one; a replaced key keeps its original place in
     * the LinkedHashMap order.
     */
    fun updateDevice(device: VideoDevice): VideoDevice {
        devices[device.getDeviceId] = device
        return device
    }

    /**
     * Each channel's index is compared with the other list's last position. Example: 4 channels
     * before (last position 3) and 6 after sends indices 4 and 5 as new models with a null id; 4
     * before and 2 after (last position 1) removes the saved channels with index 2 and 3. Equal
     * sizes take the removal branch, and if the indices match the positions there is nothing to
     * remove.
     */
    fun updateChannels(
        videoDevice: VideoDevice,
        channelsBeforeConnect: MutableList<ChannelStream>,
        channelsAfterConnect: MutableList<ChannelStream>
    ) {
        // Declared before it is assigned so the doFinally lambda, which captures the variable, can
        // dispose the subscription once it terminates.
        var disposable: Disposable? = null

        if ((channelsAfterConnect.size - channelsBeforeConnect.size) > 0) {

            val channels = channelsAfterConnect
                .filter { it.index > channelsBeforeConnect.lastIndex }
                .map { channel ->
                    ChannelModel(
                        null,
                        channel.name,
                        channel.index,
                        channel.order,
                        videoDevice.getDeviceId
                    )
                }

            if (channels.isNotEmpty()) {
                disposable = videoRepository
                    .addChannels(videoDevice.getId, channels)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { disposable?.dispose() }
                    .subscribe({ videoDeviceList ->

                        val device = videoDeviceList.find { it.id == videoDevice.getId }

                        // Only a returned device whose id matches is passed to UPDATE_DEVICE; if
                        // none matches, the local device stays unchanged.
                        device?.let {
                            videoDevice.channelOperation(
                                ChannelOperation.UPDATE_DEVICE,
                                deviceModel = it
                            )
                        }

                    }, { error ->
                        Timber.tag("VideoManager").e(error)
                    })
            }

        } else {

            // mapNotNull skips channels without a server id, so only channels that were saved are
            // sent for removal.
            val channelsIndexToUpdate = channelsBeforeConnect
                .filter { it.index > channelsAfterConnect.lastIndex }
                .mapNotNull { it.id }

            if (channelsIndexToUpdate.isNotEmpty()) {
                disposable = videoRepository
                    .removeChannels(videoDevice.getId, channelsIndexToUpdate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { disposable?.dispose() }
                    .subscribe({
                        // The removal response isn't used; the device's current model is passed
                        // back in instead.
                        videoDevice.channelOperation(
                            ChannelOperation.UPDATE_DEVICE,
                            deviceModel = videoDevice.getVideoDeviceModel
                        )
                    }, { error ->
                        Timber.tag("VideoManager").e(error)
                    })
            }
        }
    }

    /**
     * Each device leaves the map on the main thread whether its disconnect succeeds or fails.
     */
    fun disconnectAllVideoDevices() {
        getVideoDevices().forEach { video ->
            video.channelOperation(ChannelOperation.DISCONNECT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    devices.remove(video.getDeviceId)
                }, {
                    devices.remove(video.getDeviceId)
                })
                .disposedBy(disposables)
        }
    }


    /**
     * With a model, it searches for 5 s and emits only devices whose serial matches, ignoring
     * case; without one, it searches for 10 s and emits every device that qualifies.
     */
    fun executeSearch(videoDevice: VideoDeviceModel? = null): Flowable<VideoDeviceModel> {

        val (timeOut, matchSerial) = videoDevice?.let {
            Pair(5_000L, true)
        } ?: run { Pair(10_000L, false) }

        // Results are emitted from the SDK callback as they arrive, while this block waits for the
        // timeout.
        return Observable.create<VideoDeviceModel> { emitter ->

            val searchHandle = INetSDK.StartSearchDevices { netDevInfo ->

                netDevInfo ?: return@StartSearchDevices

                try {

                    val deviceInfo = DeviceInfo(netDevInfo)

                    // Skips devices without an IP address, devices on IPv6, and the device types
                    // VTO and VTH.
                    if (deviceInfo.ip.isEmpty() || deviceInfo.ipVersion == 6
                        || deviceInfo.deviceType == "VTO" || deviceInfo.deviceType == "VTH") {
                        return@StartSearchDevices
                    }

                    // When matchSerial is false, the check stops at its first part, so a null
                    // videoDevice is never compared.
                    if (!matchSerial || deviceInfo.serialNum.equals(videoDevice?.serial, true)) {

                        val firmware = deviceInfo.softwareVersion
                        val serialNumber = deviceInfo.serialNum
                        // The cloud connection needs both serial checks and the firmware check to
                        // pass, while isCloudSupported reflects only the firmware check.
                        val hasSerialSolicitedByCloud = serialNumber.isSerial() &&
                                !serialNumber.isBlankSerial()
                        val isCloudEnabled = checkIfCloudIsEnabled(firmware)
                        val connections = Connections(
                            isCloudEnabled = hasSerialSolicitedByCloud && isCloudEnabled,
                            isIpEnabled = true
                        )

                        emitter.onNext(
                            VideoDeviceModel(
                                ip = deviceInfo.ip,
                                servicePort = deviceInfo.port,
                                model = deviceInfo.detailType,
                                serial = serialNumber,
                                isCloudSupported = isCloudEnabled,
                                connections = connections,
                                mac = deviceInfo.mac,
                                firmwareVersion = firmware,
                                initStatus = deviceInfo.initializationStatus
                            )
                        )
                    }

                } catch (e: UnsupportedEncodingException) {
                    // A decoding failure drops only this one device, and the search keeps running.
                    Timber.e(e)
                }
            }

            // Blocks the subscribing thread for the whole timeout, so subscribe on a background
            // scheduler; after that the search stops and the stream completes.
            SystemClock.sleep(timeOut)
            INetSDK.StopSearchDevices(searchHandle)

            emitter.onComplete()

        }.toFlowable(BackpressureStrategy.BUFFER)
    }

    /**
     * In Spanish, cloud is only enabled for Pelretra firmware
     * */
    private fun checkIfCloudIsEnabled(firmware: String): Boolean {
        // In any language other than Spanish, every firmware counts as cloud-capable.
        return if (LanguageHelper.isSpanish()) {
            firmware.isPelretraFirmware()
        } else {
            true
        }
    }
}
