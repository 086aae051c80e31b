/*
 * Backs an event details screen for one LocalEvent. At construction it loads up to two sensor
 * pictures, trying the disk cache first and then the alarm device, and subscribes to the alarm's
 * status stream to drive the deactivate button. It also plays, pauses, resumes and stops video of
 * the event's camera channel around the event time, downloads or shares that clip, and saves or
 * shares a sensor picture. Each asynchronous step is an RxJava chain subscribed on the io
 * scheduler and observed on the main thread, and its results reach the view through LiveData
 * fields. Each kind of operation has its own Disposable handle, and onCleared disposes all of
 * them.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmDevice.AlarmOperation
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmSensorPictureException
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.PictureRequest.PictureLoaded
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.PictureRequest.PictureLoading
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.PictureRequest.PictureReloadError
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.details.PictureRequest.PictureRequestError
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.enums.AlarmButtonState
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.models.SectorEventTriple
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoException

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import timber.log.Timber

/**
 * Video methods destructure this in order: the channel to act on, the surface to draw on, and a
 * callback that receives player state changes.
 */
typealias SelectedChannelInfo = Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>

/**
 * The event is fixed for the lifetime of the view model, and every device lookup and timestamp is
 * derived from it.
 */
class EventDetailsViewModel(private val localEvent: LocalEvent) : ViewModel() {

    // Last button state applied; setAlarmButtonState compares against it so the LiveData only
    // emits on a change.
    private var alarmButtonState: AlarmButtonState = AlarmButtonState.IDLE
    // While true, status updates from the device are ignored, so the LOADING state set by
    // deactivateAlarm is not overwritten. It is cleared when the operation succeeds or fails.
    private var isProcessingDeactivation = false
    private val _errorMessageLiveEvent = SingleLiveEvent<Int>()
    // Sensor index 0 is published here and any other index to the second slot; see
    // setPictureRequestForIndex.
    private val _pictureOneStateLiveData = MutableLiveData<PictureRequest>()
    private val _pictureTwoStateLiveData = MutableLiveData<PictureRequest>()
    // Starts at IDLE, matching alarmButtonState, so the first status only emits if it maps to a
    // different state.
    private val _deactivateAlarmStateLiveData = MutableLiveData(AlarmButtonState.IDLE)
    private val _emergencyNumberLiveEvent = SingleLiveEvent<String>()
    private val _loadingLiveData = MutableLiveData<Boolean>()
    // Carries a string resource for the message and the Uri of the saved video.
    private val _downloadLiveEvent = SingleLiveEvent<Pair<Int, Uri>>()
    private val _downloadImageLiveEvent = SingleLiveEvent<Pair<Int, Uri>>()
    // Path of the file to share plus a flag: true for a downloaded video path, false for an image
    // written to the app's files directory.
    private val _shareLiveEvent = MutableLiveData<Pair<String, Boolean>>()
    // Lets onPlayChannel resume instead of restarting. It is reset to false on stop, force stop, a
    // new play and a pause or resume error.
    private var isVideoPaused = false
    val errorMessageLiveEvent: LiveData<Int> = _errorMessageLiveEvent
    val pictureOneStateLiveData: LiveData<PictureRequest> = _pictureOneStateLiveData
    val pictureTwoStateLiveData: LiveData<PictureRequest> = _pictureTwoStateLiveData
    val deactivateAlarmStateLiveData: LiveData<AlarmButtonState> = _deactivateAlarmStateLiveData
    val emergencyNumberLiveData: LiveData<String> = _emergencyNumberLiveEvent
    var loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val downloadLiveEvent: LiveData<Pair<Int, Uri>> = _downloadLiveEvent
    val downloadImageLiveEvent: LiveData<Pair<Int, Uri>> = _downloadImageLiveEvent
    val shareLiveEvent: LiveData<Pair<String, Boolean>> = _shareLiveEvent
    // Looked up on every access, so each call sees the manager's current device. It is null when
    // the event has no video device id or the manager returns none.
    private val videoDevice: VideoDevice?
        get() = localEvent.videoDeviceId?.let { VideoManager.getVideoDeviceById(it) }
    // Same per-access lookup, keyed by the id of the event's alarm central.
    private val alarmDevice: AlarmDevice?
        get() = localEvent.alarmCentral?.id?.let { AlarmManager.getAlarmDeviceById(it) }
    // Computed once at construction from the event's channel id, unlike videoDevice which is
    // re-queried. It is null if the device, the event's channel or the matching device channel is
    // missing.
    val channelPair: ChannelPair? =
        videoDevice?.let { device ->
            localEvent.channel?.let {
                device.getChannelById(it.id)?.let { channel ->
                    ChannelPair(
                        device.getDeviceId,
                        channel.index
                    )
                }
            }
        }
    // Each operation disposes its handle before restarting, except onStopChannel, which reassigns
    // videoChannelDisposable directly.
    private var alarmOperationDisposable: Disposable? = null
    private var videoChannelDisposable: Disposable? = null
    private var alarmStatusDisposable: Disposable? = null
    private var eventPictureDisposable: Disposable? = null
    private var eventPictureOneDisposable: Disposable? = null
    private var eventPictureTwoDisposable: Disposable? = null
    private var downloadVideoDisposable: Disposable? = null
    private var downloadImageDisposable: Disposable? = null

    // Video window runs from 5 s before to 25 s after the event, shifted by the device clock offset
    val eventStartVideoTimestamp =
        localEvent.recordTime?.let { it.time - 5000L + (videoDevice?.getTimeDifference ?: 0L) }
    // The end is always 30 s after the start. For example, recordTime 1,000,000 ms with a 2,000 ms
    // offset gives a start of 997,000 and an end of 1,027,000. Both are null when recordTime is
    // null.
    private val eventEndVideoTimestamp =
        localEvent.recordTime?.let { it.time + 25000L + (videoDevice?.getTimeDifference ?: 0L) }
    // Unlike eventStartVideoTimestamp, this ignores the device clock offset and falls back to 0
    // instead of null.
    val eventStartTimeStampForPlaybackActivity = localEvent.recordTime?.time?.minus(5000L) ?: 0L

    // Returns deepCopy() of the event instead of the instance held here.
    fun getLocalEvent(): LocalEvent = localEvent.deepCopy()

    init {
        // With no picture count nothing is requested. With a missing event index or alarm device,
        // the picture slots get an error state.
        loadSensorAllPictures()
        // Returns without subscribing when no alarm device is found, leaving the button at IDLE.
        setupAlarmStatusListener()
    }

    override fun onCleared() {
        // Disposing the video handle triggers the doOnDispose in onStopChannel if a stop is still
        // pending, so the view still receives STOPPED.
        eventPictureDisposable?.dispose()
        eventPictureOneDisposable?.dispose()
        eventPictureTwoDisposable?.dispose()
        alarmOperationDisposable?.dispose()
        alarmStatusDisposable?.dispose()
        videoChannelDisposable?.dispose()
        downloadVideoDisposable?.dispose()
        downloadImageDisposable?.dispose()
        super.onCleared()
    }

    // Resumes only when a pause is recorded and the caller does not force a restart. Otherwise it
    // starts from eventStartVideoTimestamp, which means PLAYBACK mode when the timestamp exists
    // and live PLAY when it is null.
    fun onPlayChannel(triple: SelectedChannelInfo, forceFromStart: Boolean = false) {
        if (isVideoPaused && !forceFromStart) {
            pauseOrResumeChannelVideo(triple, true)
        } else {
            playChannelVideo(triple, eventStartVideoTimestamp)
        }
    }

    // For recorded playback (timestamp known), this toggles from the current paused flag; for
    // example, false asks the device to pause. Live play has no pause path here, so the channel is
    // stopped.
    fun onChannelPaused(triple: SelectedChannelInfo) {
        if (eventStartVideoTimestamp != null) {
            pauseOrResumeChannelVideo(channelInfo = triple, isVideoPaused)
        } else {
            onStopChannel(triple = triple)
        }
    }

    fun downloadOrShareVideo(needToSave: Boolean) {
        // Every exit path lowers loading again, either through resultBlock or the success handler.
        _loadingLiveData.value = true
        // Shared failure handler: picks the download or share message by needToSave and clears
        // loading.
        val resultBlock = {
            _errorMessageLiveEvent.value = if (needToSave)
                R.string.download_video_error_message
            else
                R.string.share_error_message
            _loadingLiveData.value = false
        }
        channelPair?.let { channelPairValues ->
            val (deviceId, channelIndex) = channelPairValues
            // A null path means no target file could be created, which ends in resultBlock.
            val path = FileManager.createFileForDownload(deviceId, channelIndex, needToSave)
            path?.let { localPath ->
                val devicePlayback = VideoManager.getVideoDeviceByDeviceId(deviceId)
                val channel = devicePlayback?.getChannelByIndex(channelIndex)
                if (devicePlayback != null && channel != null) {
                    // Cancels any previous download before starting a new one on the same handle.
                    downloadVideoDisposable?.dispose()
                    // Requests the clip between the start and end of the event window, writing to
                    // localPath.
                    devicePlayback.channelOperation(
                        operation = ChannelOperation.DOWNLOAD_BY_DATA_TYPE,
                        channelIndex = channelIndex,
                        startTime = eventStartVideoTimestamp,
                        endTime = eventEndVideoTimestamp,
                        needToSave = needToSave,
                        saveFileName = localPath
                    ).flatMap {
                        // The device result is cast to a String path. A failed cast throws inside
                        // flatMap, and RxJava routes that to the error handler.
                        it as String
                        if (needToSave) {
                            // Saving hands the downloaded file to FileManager.saveMp4File; sharing
                            // passes the local path on unchanged.
                            FileManager.saveMp4File(
                                filePath = it,
                                channel = channel,
                                ctx = GuardianApplication.applicationContext()
                            )
                        } else {
                            Single.just(it)
                        }
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ path ->
                            downloadVideoDisposable?.dispose()
                            // The result type picks the outcome: a Uri becomes a gallery-saved
                            // event, and a String becomes a share event flagged as video.
                            if (path is Uri) {
                                _downloadLiveEvent.value =
                                    (R.string.video_saved_on_gallery to path)
                            } else if (path is String) {
                                _shareLiveEvent.value = path to true
                            }
                            _loadingLiveData.value = false
                        }, {
                            downloadVideoDisposable?.dispose()
                            resultBlock()
                        })
                        .apply {
                            downloadVideoDisposable = this
                        }
                } else {
                    // Device or channel not found for the pair, so the failure message is shown.
                    resultBlock()
                }
            } ?: resultBlock()
        } ?: resultBlock()
    }

    // Saves or shares one sensor picture as a JPEG at quality 100. A null image compresses
    // nothing, so an empty file is produced.
    fun downloadImage(sensorIndex: Int, image: Bitmap?, needToSave: Boolean) {
        val eventIndex = localEvent.eventIndex
        val alarmDevice = alarmDevice
        // Both values are needed to build the file name. Without them only an error is shown, and
        // loading is never raised.
        if (eventIndex == null || alarmDevice == null) {
            _errorMessageLiveEvent.value = R.string.default_error_message
            return
        }
        _loadingLiveData.value = true
        // The name is built by FileManager from the alarm device id, the sensor index and
        // eventIndex.
        val imageNameForSensorPictureParams =
            arrayOf(alarmDevice.getId.toString(), sensorIndex.toString())
        if (needToSave) {
            // Below Android 10 (API 29), the file is written here and then registered with the
            // gallery asynchronously. From API 29 on, FileManager.createImageFile stores the image
            // and its return value is reported directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val file = FileManager.createImageFileLegacy(
                    imageNameForSensorPictureParams,
                    eventIndex
                )
                // The JPEG is compressed into memory first and then written in one call; use
                // closes the file stream afterwards.
                val fos = FileOutputStream(file)
                val byteArrayOutputStream = ByteArrayOutputStream()
                image?.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                fos.use { it.write(byteArrayOutputStream.toByteArray()) }
                downloadImageDisposable?.dispose()
                // Replaces any pending gallery registration. Success reports the Uri emitted by
                // addImageToGallery.
                downloadImageDisposable = FileManager.addImageToGallery(
                    file,
                    GuardianApplication.applicationContext()
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        downloadImageDisposable?.dispose()
                        _downloadImageLiveEvent.value = (R.string.image_saved_on_gallery to it)
                        _loadingLiveData.value = false
                    }, {
                        downloadImageDisposable?.dispose()
                        Timber.e(it)
                        _errorMessageLiveEvent.value = R.string.download_image_error_message
                        _loadingLiveData.value = false
                    })
            } else {
                val filename = FileManager.createImageFile(
                    imageNameForSensorPictureParams,
                    eventIndex,
                    image
                )
                _downloadImageLiveEvent.value = (R.string.image_saved_on_gallery to filename)
                _loadingLiveData.value = false
            }
        } else {
            // Sharing writes into the app's internal files directory and publishes the absolute
            // path with the image flag false.
            val filename = FileManager.createImageFileName(
                imageNameForSensorPictureParams,
                eventIndex
            )
            val file = File(
                GuardianApplication.applicationContext().filesDir.absolutePath,
                filename
            )
            // use closes the stream even if compress throws, and flush runs before the close.
            FileOutputStream(file).use { stream ->
                image?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                stream.flush()
            }
            _shareLiveEvent.value = (file.absolutePath to false)
            _loadingLiveData.value = false
        }
    }

    // Only NetSDKException supplies a resource here. Anything else gives null, so
    // getVideoErrorMessage falls through to the default.
    private fun getErrorMessage(throwable: Throwable): Int? {
        return (throwable as? NetSDKException)?.messageResource
    }

    fun onStopChannel(triple: SelectedChannelInfo) {
        // The surface is unused when stopping; only the channel index and callback matter.
        val (devicePair, _, playerStateCallback: ((PlayerState) -> Unit)) = triple
        // Returns without a callback when no video device is available.
        val videoDevice = this.videoDevice ?: return
        videoDevice.channelOperation(
            operation = ChannelOperation.STOP,
            channelIndex = devicePair.channelIndex
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                isVideoPaused = false
                playerStateCallback(PlayerState.STOPPED)
            }
            .subscribe({
                isVideoPaused = false
                playerStateCallback(PlayerState.STOPPED)
            }, {
                // On failure the player state and pause flag are left unchanged; only the message
                // is shown.
                _errorMessageLiveEvent.value = getVideoErrorMessage(it)
            })
            .apply {
                videoChannelDisposable = this
            }
    }

    // Stops directly on the device without Rx or a player callback. The pause flag is reset only
    // when the device is found.
    fun forceStopChannel(channelPair: ChannelPair) {
        val (deviceId, channelIndex) = channelPair
        val device = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return
        device.forceStopChannels(channelIndex)
        isVideoPaused = false
    }

    // Reloads one slot. A non-null previousImage skips the cache and, on failure, keeps showing
    // that image through PictureReloadError. Index 0 uses the first handle and any other index the
    // second; neither cancels the initial load chain.
    fun loadSensorPicture(sensorIndex: Int, previousImage: Bitmap? = null) {
        if (sensorIndex == 0) eventPictureOneDisposable?.dispose() else eventPictureTwoDisposable?.dispose()
        getEventPictureObservable(sensorIndex, previousImage)
            .subscribe({ _ -> }, {
                Timber.e(it)
            })
            .apply {
                if (sensorIndex == 0) eventPictureOneDisposable = this else eventPictureTwoDisposable =
                    this
            }
    }

    // Success only clears the processing flag. The button then stays LOADING until the next status
    // emission is let through by setAlarmButtonStateFromStatus.
    fun deactivateAlarm() {
        val alarmDevice = alarmDevice ?: return
        val activeOperation = AlarmOperation.DEACTIVATE
        // Cancels a pending alarm operation before starting a new one.
        alarmOperationDisposable?.dispose()
        setAlarmButtonState(AlarmButtonState.LOADING)
        // Must be set before subscribing so status updates arriving during the operation cannot
        // override LOADING.
        isProcessingDeactivation = true
        FirebaseAnalyticsHelper.sendAlarmActivation(activeOperation, alarmDevice.getModel)
        alarmDevice.alarmOperation(activeOperation)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                isProcessingDeactivation = false
            }, {
                isProcessingDeactivation = false
                setAlarmButtonState(AlarmButtonState.IDLE)
                // On failure the button returns to IDLE and only AlarmSensorPictureException
                // provides a specific message.
                _errorMessageLiveEvent.value = getAlarmErrorMessage(it)
            })
            .apply {
                alarmOperationDisposable = this
            }
    }

    fun onDialToEmergencyClicked() {
        _emergencyNumberLiveEvent.value = SettingsManager.getEmergencyNumber()
    }

    // A null picture count is treated as 0. Both observables are created up front, so both slots
    // show PictureLoading at once.
    private fun loadSensorAllPictures() {
        val numberOfPictures = localEvent.numPictures ?: 0
        if (numberOfPictures == 0) return
        val firstPicture = getEventPictureObservable(0)
        // The second request is built only when at least two pictures exist; otherwise an empty
        // source ends the chain.
        val secondPicture = if (numberOfPictures > 1) getEventPictureObservable(1) else Observable.empty()
        eventPictureDisposable?.dispose()
        // concatMap subscribes to the second picture after the first emits. A failed first fetch
        // still emits an empty bitmap, so the second still loads. A precondition error stops the
        // chain, but both slots already hold an error state.
        firstPicture.concatMap {
            secondPicture
        }.subscribe({ _ -> }, {
            Timber.e(it)
        }).apply {
            eventPictureDisposable = this
        }
    }

    // Applies the current status synchronously before subscribing. Returns without subscribing
    // when there is no alarm device or no status stream.
    private fun setupAlarmStatusListener() {
        val alarmDevice = alarmDevice ?: return
        setAlarmButtonStateFromStatus(alarmDevice.getGeneralStatus)
        alarmDevice.alarmDeviceStatus?.flatMap {
            // The emitted value is ignored; each emission re-reads getGeneralStatus, and null maps
            // to NOT_AUTHORIZED.
            Observable.just(alarmDevice.getGeneralStatus ?: AlarmState.NOT_AUTHORIZED)
        }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                setAlarmButtonStateFromStatus(it)
            }?.apply {
                alarmStatusDisposable = this
            }
    }

    // Reports TRYING_TO_PLAY immediately. The device call is deferred until the surface reports
    // ready.
    private fun playChannelVideo(channelInfo: SelectedChannelInfo, startTime: Long?) {
        // Disposed before the device check, so a previous stream is cancelled even when no device
        // is found.
        videoChannelDisposable?.dispose()
        val videoDevice = this.videoDevice ?: return
        val channelOperation =
            if (startTime != null) ChannelOperation.PLAYBACK else ChannelOperation.PLAY
        val (devicePair, displaySurface, playerStateCallback) = channelInfo
        val channelIndex = devicePair.channelIndex
        val playSpeed = PublishSubject.create<Boolean>()
        playerStateCallback(PlayerState.TRYING_TO_PLAY)
        isVideoPaused = false
        displaySurface.setOnReadyListener {
            videoDevice.channelOperation(
                operation = channelOperation,
                channelIndex = channelIndex,
                subject = playSpeed,
                startTime = startTime,
                surface = displaySurface
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    playerStateCallback(PlayerState.PLAYING)
                }, {
                    playerStateCallback(PlayerState.STOPPED)
                    // On failure the view gets STOPPED plus the most specific video error message
                    // available.
                    _errorMessageLiveEvent.value = getVideoErrorMessage(it)
                }).apply {
                    videoChannelDisposable = this
                }
        }
    }

    // The parameter shadows the field and means the current paused state; the device is asked for
    // the opposite. For example, onPlayChannel passes true, giving willBePaused false, a resume
    // and PLAYING.
    private fun pauseOrResumeChannelVideo(channelInfo: SelectedChannelInfo, isVideoPaused: Boolean) {
        videoChannelDisposable?.dispose()
        val videoDevice = this.videoDevice ?: return
        val (devicePair, _, playerStateCallback) = channelInfo
        val channelIndex = devicePair.channelIndex
        val willBePaused = !isVideoPaused
        videoDevice.channelOperation(
            operation = ChannelOperation.PLAY_PAUSE,
            channelIndex = channelIndex,
            shouldPause = willBePaused
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                playerStateCallback(if (willBePaused) PlayerState.PAUSED else PlayerState.PLAYING)
                // The field changes only after the device confirms the toggle.
                this.isVideoPaused = willBePaused
            }, {
                playerStateCallback(PlayerState.STOPPED)
                this.isVideoPaused = false
                // Unlike getVideoErrorMessage, this skips the NetSDKException lookup.
                _errorMessageLiveEvent.value = (it as? VideoException)?.messageResource
                    ?: R.string.default_error_message
            }).apply {
                videoChannelDisposable = this
            }
    }

    // Publishes loading, loaded or error state for the slot as side effects. Device and decode
    // errors become an empty bitmap after the error state is published. A missing event index or
    // alarm device instead returns a plain error with the error state already set.
    private fun getEventPictureObservable(sensorIndex: Int, previousImage: Bitmap? = null): Observable<Bitmap> {
        val eventIndex = localEvent.eventIndex
        val alarmDevice = alarmDevice
        if (eventIndex == null || alarmDevice == null) {
            setPictureRequestForIndex(
                sensorIndex,
                PictureRequestError(R.string.default_error_message)
            )
            return Observable.error(IllegalArgumentException("Event index or alarm device cannot be null"))
        }
        // A previous image marks a user reload, which bypasses the cache.
        val forceFetchFromAlarm = previousImage != null
        if (forceFetchFromAlarm) {
            FirebaseAnalyticsHelper.sendReloadSensorPictureEvent(sensorIndex)
        }
        // Key shared by cache reads and writes: alarm device id, event index and sensor index.
        val event = SectorEventTriple(alarmDevice.getId, eventIndex, sensorIndex)
        // Runs at call time, not at subscription, so building the observable already shows
        // loading.
        setPictureRequestForIndex(
            sensorIndex,
            PictureLoading
        )
        return getRxOperationForBitmap(event, alarmDevice, forceFetchFromAlarm)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                setPictureRequestForIndex(
                    sensorIndex,
                    PictureLoaded(it)
                )
            }
            .doOnError {
                val errorMessageResource = getAlarmErrorMessage(it)
                // On a reload failure the previous bitmap stays on screen with the message; a
                // first load shows only the message.
                val media = if (previousImage != null)
                    PictureReloadError(previousImage, errorMessageResource)
                else
                    PictureRequestError(errorMessageResource)
                FirebaseAnalyticsHelper.sendSensorPictureErrorEvent(sensorIndex, media)
                setPictureRequestForIndex(sensorIndex, media)
            }
            .toObservable()
            .onErrorReturnItem(DiskLruImageCache.getEmptyBitmap())
    }

    // Cache first unless forced. The device request is only subscribed when needed, and every
    // successful device fetch, including a forced reload, is written back to the cache.
    private fun getRxOperationForBitmap(
        event: SectorEventTriple,
        alarmDevice: AlarmDevice,
        forceFetchFromAlarm: Boolean = false
    ): Single<Bitmap> {
        val (_, eventIndex, pictureIndex) = event
        val alarmOperation = alarmDevice.alarmOperation(
            AlarmOperation.SENSOR_PICTURE,
            eventIndex = eventIndex,
            pictureIndex = pictureIndex
        ).map {
            it as List<Byte>
            // The received byte list is converted to an array and decoded in full.
            val bytes = it.toByteArray()
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, it.size)
            DiskLruImageCache.putBitmapForAlarmSectorEvent(
                event,
                bitmap
            )
            bitmap
        }
        return if (forceFetchFromAlarm)
            alarmOperation
        else
            DiskLruImageCache.getBitmapForAlarmSectorEvent(event)
                .onErrorResumeWith(alarmOperation)
    }

    // Index 0 goes to the first slot; every other index goes to the second.
    private fun setPictureRequestForIndex(index: Int, pictureRequest: PictureRequest) {
        if (index == 0) {
            _pictureOneStateLiveData.value = pictureRequest
        } else {
            _pictureTwoStateLiveData.value = pictureRequest
        }
    }

    private fun setAlarmButtonState(value: AlarmButtonState) {
        // Emits only on change, but the field is always updated.
        if (alarmButtonState != value) {
            _deactivateAlarmStateLiveData.value = value
        }
        alarmButtonState = value
    }

    private fun setAlarmButtonStateFromStatus(status: AlarmState?) {
        // Skipped while a deactivation is in flight; see isProcessingDeactivation.
        if (isProcessingDeactivation) return
        // DEACTIVATED maps to ACTIVATED; every other status, including null, maps to IDLE.
        val newValue = if (status == AlarmState.DEACTIVATED) {
            AlarmButtonState.ACTIVATED
        } else {
            AlarmButtonState.IDLE
        }
        setAlarmButtonState(newValue)
    }

    // Used for both picture and deactivation errors. Only AlarmSensorPictureException supplies a
    // specific resource.
    private fun getAlarmErrorMessage(throwable: Throwable): Int {
        return (throwable as? AlarmSensorPictureException)?.messageResource
            ?: R.string.default_error_message
    }

    // Checks VideoException first, then NetSDKException, then falls back to the default message.
    private fun getVideoErrorMessage(throwable: Throwable): Int {
        return (throwable as? VideoException)?.messageResource
            ?: getErrorMessage(throwable)
            ?: R.string.default_error_message
    }
}
