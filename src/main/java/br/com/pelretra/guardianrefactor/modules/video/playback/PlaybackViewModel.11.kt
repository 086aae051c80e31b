package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.gps.enums.GpsOperations
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsInfo
import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import timber.log.Timber

/**
 * Keeps the PTZ controller for the current channel and per-device GPS subscriptions, and reports
 * results through live events.
 */
class PlaybackViewModel : ViewModel() {
    private var ptzController: PtzCommand? = null
    private var ptzDisposable: Disposable? = null
    private val _errorDialogLiveEvent = SingleLiveEvent<Int>()
    private val _closePtzLayout = SingleLiveEvent<Unit>()
    private val _ptzCommandResultLiveEvent = SingleLiveEvent<Boolean>()
    private val _gpsDataLiveData = MutableLiveData<Pair<GpsOperations, GpsData>>()

    /**
     * Drops the reference only; no command is sent and no subscription is disposed.
     */
    fun clearPtzController() {
        ptzController = null
    }

    private fun initPtzController(
        device: VideoDevice,
        channelIndex: Int = 0
    ) {

        // Only a PtzCommand response replaces the controller; any other response leaves it
        // unchanged.
        device.channelOperation(
            ChannelOperation.PTZ_CONTROLLER,
            channelIndex
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                ptzDisposable?.dispose()

                when (response) {
                    is PtzCommand -> {
                        ptzController = response
                        Timber.tag("PLAYBACK")
                            .d("Initializing ptz controller at channel: ${device.getChannelByIndex(channelIndex)?.name}")
                    }
                }
            }, { error ->
                ptzDisposable?.dispose()
                // On failure the user sees a retry dialog and the PTZ layout is closed.
                _errorDialogLiveEvent.value = R.string.operation_default_error_try_again
                _closePtzLayout.call()
                Timber.tag("PLAYBACK").e(error)
            }).also { ptzDisposable = it }
    }

    /**
     * Handles PTZ Iris command
     * @param cmd iris command, 0 or 1
     */
    fun ptzHandleIrisButton(cmd: Int) {
        when (cmd) {
            // Sending start and then stop at once makes a tap a single short step rather than a
            // continuous action.
            0, 1 -> {
                ptzController?.iris(cmd, true)
                ptzController?.iris(cmd, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Iris command")
        }
    }

    /**
     * Handles PTZ Focus command
     * @param cmd focus command, 0 or 1
     */
    fun ptzHandleFocusButton(cmd: Int) {
        when (cmd) {
            0, 1 -> {
                ptzController?.focus(cmd, true)
                ptzController?.focus(cmd, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Focus command")
        }
    }

    /**
     * Handles PTZ Zoom command
     * @param cmd zoom command, 0 or 1
     */
    fun ptzHandleZoomButton(cmd: Int) {
        when (cmd) {
            0, 1 -> {
                ptzController?.zoom(cmd, true)
                ptzController?.zoom(cmd, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Zoom command")
        }
    }

    /**
     * Handles PTZ at device
     * @param cmd direction, 1, 2, 4 or 8
     * @param speed PTZ speed
     */
    fun ptzHandleJoystickArrows(cmd: Int, speed: Int) {
        when (cmd) {
            // Directions are single bits; move is followed at once by stop, so one press is one
            // short step. Other values are ignored without logging.
            1, 2, 4, 8 -> {
                ptzController?.move(cmd, speed)
                ptzController?.stop()
            }
            else -> return
        }
    }

    /**
     * Keeps moving until stopMovePtz is called; the direction and speed are passed on unchecked.
     */
    fun movePtz(dir: Int, speed: Int) {
        ptzController?.move(dir, speed)
    }

    fun stopMovePtz() {
        ptzController?.stop()
    }

    /**
     * Handles PTZ Zoom slider
     * @param cmd 0 or 1 to start zooming, -1 to stop
     */
    fun ptzHandleZoomSlider(cmd: Int) {
        when (cmd) {
            // Starts a continuous zoom that runs until this is called with -1.
            0, 1 -> {
                ptzController?.zoom(cmd, true)
            }

            -1 -> {
                // The start direction is not stored, so stopping sends the stop flag for both
                // directions.
                ptzController?.zoom(1, false)
                ptzController?.zoom(0, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Zoom command")
        }
    }

    /**
     * Handles PTZ Focus slider
     * @param cmd 0 or 1 to start focusing, -1 to stop
     */
    fun ptzHandleFocusSlider(cmd: Int) {
        when (cmd) {
            0, 1 -> {
                ptzController?.focus(cmd, true)
            }

            -1 -> {
                ptzController?.focus(0, false)
                ptzController?.focus(1, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Focus command")
        }
    }

    /**
     * Handles PTZ Iris slider
     * @param cmd 0 or 1 to start the iris change, -1 to stop
     */
    fun ptzHandleIrisSlider(cmd: Int) {
        when (cmd) {
            0, 1 -> {
                ptzController?.iris(cmd, true)
            }

            -1 -> {
                ptzController?.iris(0, false)
                ptzController?.iris(1, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Iris command")
        }
    }

    /**
     * Handles PTZ Osd menu
     */
    fun ptzHandleOsdMenu(cmd: Int) {
        ptzController?.callPtzFunction(cmd)
    }

    /**
     * Handles PTZ Preset menu
     */
    fun ptzHandlePreset(cmd: Int, presetId: Int) {
        // Compared with true so that a missing controller reports false.
        _ptzCommandResultLiveEvent.value =
            ptzController?.callPtzFunction(cmd, param2 = presetId) == true
    }

    /**
     * Handles PTZ Tour menu
     */
    fun ptzHandleTour(cmd: Int, tourId: Int) {
        // Tours always go through function 11, with cmd as the last parameter
        _ptzCommandResultLiveEvent.value = ptzController?.callPtzFunction(11, tourId, param3 = cmd)
    }

    /**
     * Handles PTZ Scan menu
     */
    fun ptzHandleScan(cmd: Int, scanId: Int) {
        // With no controller the event carries null, not false.
        _ptzCommandResultLiveEvent.value = ptzController?.callPtzFunction(cmd, scanId)
    }

    fun ptzHandlePattern(cmd: Int, patternId: Int) {
        _ptzCommandResultLiveEvent.value = ptzController?.callPtzFunction(cmd, patternId)
    }

    fun ptzHandlePan(cmd: Int) {
        _ptzCommandResultLiveEvent.value = ptzController?.callPtzFunction(cmd)
    }

    fun isCurrentChannelAnalog(): Boolean {
        // first() throws if no channel is on screen. A channel counts as analog when it falls
        // within the device's local channel count; a count of 0 means no analog channels.
        getChannelsOnScreen().first().second?.channelPair?.let { (deviceId, channel) ->
            VideoManager.getVideoDeviceByDeviceId(deviceId)?.getVideoDeviceModel?.localChannelsCount?.let { localChannelsCount ->
                return localChannelsCount != 0 && localChannelsCount >= channel
            }
        }
        Timber.tag("PLAYBACK").e("Unable to get channel informations")
        return false
    }

    /**
     * An unknown deviceId falls back to every vehicle device, as does a null one.
     */
    fun handleGpsSubscribe(isToSubscribe: Boolean, deviceId: String? = null) {

        (if (deviceId != null) VideoManager.getVideoDeviceByDeviceId(deviceId)?.let {
            listOf(
                it
            )
        }
            ?: getVehicleDevices() else getVehicleDevices())
            .forEach { device ->
                when (isToSubscribe) {
                    true -> subscribeGpsCallback(device)
                    false -> unsubscribeGpsCallback(device)
                }
            }
    }

    private fun handleVehicleChannelRemove(
        deviceList: List<String>
    ) {
        for (deviceId in deviceList) {
            if (deviceId in getVehicleDevicesIds()) {
                return
            }

            Pair(
                GpsOperations.REMOVE,
                GpsData(deviceId)
            )

            // Only devices whose model is marked as a vehicle are unsubscribed.
            VideoManager.getVideoDeviceByDeviceId(deviceId)?.getVideoDeviceModel?.isVehicle?.takeIf { it }
                ?.also {
                    handleGpsSubscribe(isToSubscribe = false, deviceId = deviceId)
                }
        }
    }


    /**
     * With a bad antenna state the device is unsubscribed, but this update is still posted if the
     * device remains in the vehicle list.
     */
    private fun handleGpsCallback(gpsData: Pair<String, GpsInfo>) {
        VideoManager.getVideoDeviceByDeviceId(gpsData.first)?.let { deviceDataClass ->

            // Desmarca o registrador quando o GPS não está válido
            if (!gpsData.second.antennaState) {
                Pair(
                    GpsOperations.ERROR,
                    GpsData(deviceDataClass.getName)
                )

                unsubscribeGpsCallback(deviceDataClass)
            }

            //Verifica se a câmera está presente em getVehicleDevices()
            if (getVehicleDevices().any { it.getDeviceId == deviceDataClass.getDeviceId }) {
                // postValue, since this runs on whatever thread the device callback uses.
                _gpsDataLiveData.postValue(
                    Pair(
                        GpsOperations.GPS_CALLBACK,
                        GpsData(
                            deviceDataClass.getDeviceId,
                            GpsInfo(
                                longitude = gpsData.second.longitude,
                                latitude = gpsData.second.latitude,
                                height = gpsData.second.height,
                                speed = gpsData.second.speed,
                                antennaState = gpsData.second.antennaState
                            )
                        )
                    )
                )
            } else {
                // The device is no longer a vehicle device, so its GPS subscription is ended; the
                // map entry stays.
                gpsDisposables[deviceDataClass.getDeviceId]?.dispose()
            }
        }
    }

    /**
     * One entry per device id, shared by subscribing and unsubscribing.
     */
    private var gpsDisposables = LinkedHashMap<String, Disposable>()

    private fun subscribeGpsCallback(
        device: VideoDevice
    ) {
        // Updates arrive through handleGpsCallback; the stream result is ignored and only an error
        // is reported, as ERROR with the device name.
        gpsDisposables[device.getDeviceId] = device.channelOperation(
            ChannelOperation.SUBSCRIBE_GPS_CALLBACK,
            listener = PublishSubject.create(),
            callback = ::handleGpsCallback
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({}, {
                _gpsDataLiveData.postValue(
                    Pair(
                        GpsOperations.ERROR,
                        GpsData(device.getName)
                    )
                )
            })
    }

    private fun unsubscribeGpsCallback(
        device: VideoDevice
    ) {
        // This operation's disposable takes the device's slot in gpsDisposables, so
        // doAfterTerminate disposes this unsubscribe call itself once it finishes.
        gpsDisposables[device.getDeviceId] =
            device.channelOperation(
                ChannelOperation.UNSUBSCRIBE_GPS_CALLBACK
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doAfterTerminate {
                    gpsDisposables[device.getDeviceId]?.dispose()
                }
                .subscribe({}, {
                    Timber.e(it)
                })
    }

}
