/*
 * Drives an event details screen. onCreate takes a LocalEvent and a Context and shifts the event's
 * DVR time. It then fetches the event's video device and alarm central on the io scheduler and
 * hands results to LiveData on the main thread. Connecting to the central drives a
 * deactivate-button state machine, kept in deactivateViewState and mirrored into
 * alarmStateLiveData, and loads up to two sensor pictures that are cached as JPEG files. onCreate
 * must run before the other entry points because context and localEvent are only set there.
 */
package br.com.pelretra.integrador.modules.eventDetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment

import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.AlarmException
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentralStatus
import br.com.pelretra.integrador.amt.utils.getAndroidDeviceId
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.modules.playback.PlaybackActivity
import br.com.pelretra.integrador.modules.sectorDetails.SectorDetailsActivity
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.constants.Constants
import br.com.pelretra.integrador.utils.enums.AlarmButtonState
import br.com.pelretra.integrador.utils.enums.PlayType
import br.com.pelretra.integrador.utils.helpers.PlacesHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.EventVideo
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.SettingsApiRepository
import br.com.pelretra.integrador.utils.repositories.SettingsApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.TimeZone

import timber.log.Timber

/**
 * Every Rx chain here observes on the main thread, so LiveData values are set with setValue there.
 * Each Disposable field keeps only the latest subscription of its kind, and a new subscription
 * disposes the one before it.
 */
class EventDetailsViewModel : ViewModel() {
    /**
     * Set in onCreate and kept for later use. retry, sharePicture and getPhotoFileUri throw
     * NullPointerException while it is still null.
     */
    private var context: Context? = null

    /**
     * Chooses two things in onCreate: whether opening the screen is logged as a notification open,
     * and whether action buttons may show.
     */
    private var fromEventList: Boolean = false

    var videoLiveData = MutableLiveData<EventVideo>()
    var playingLiveData = MutableLiveData<Boolean>()
    var replayLiveData = SingleLiveEvent<Boolean>()

    var localEventLiveData = MutableLiveData<LocalEvent>()
    var errorMessageLiveData = MutableLiveData<String>()
    var successMessageLiveData = MutableLiveData<String>()
    var loadingLiveData = MutableLiveData<Boolean>()
    var showActionButtonsLiveData = MutableLiveData<Boolean>()
    var alarmStateLiveData = MutableLiveData<AlarmButtonState>()
    /**
     * Bytes of picture number 0. The sensorPicture2 fields below carry picture number 1. Both
     * error LiveData hold string resource ids, not text.
     */
    var sensorPictureBytesLiveData = MutableLiveData<List<Byte>>()

    var sensorPictureErrorLiveData = MutableLiveData<Int>()
    var sensorPictureLoadingLiveData = MutableLiveData<Boolean>()
    var sensorPicture2BytesLiveData = MutableLiveData<List<Byte>>()
    var sensorPicture2ErrorLiveData = MutableLiveData<Int>()
    var sensorPicture2LoadingLiveData = MutableLiveData<Boolean>()

    /**
     * These are one-shot events: the dial dialog or dial intent fires once per call() and is not
     * replayed after rotation.
     */
    private val _openDialIntent = SingleLiveEvent<Any>()
    private val _showEmergencyNumberDialog = SingleLiveEvent<Any>()

    val showEmergencyNumberDialog: SingleLiveEvent<Any> = _showEmergencyNumberDialog
    val openDialIntent: SingleLiveEvent<Any> = _openDialIntent
    /**
     * Holds the number the user typed when saving it to the server failed, so that the dial that
     * follows can still use it.
     */
    private var _onErrorEmergencyNumber: String? = null

    /**
     * Reads are one-shot. After a failed update with a typed number, the first read returns that
     * number and clears the field. Every later read falls back to
     * PreferencesHelper.emergencyNumber.
     */
    val emergencyNumber: String
        get() {
            if(_onErrorEmergencyNumber != null) {
                val emergencyNumber = _onErrorEmergencyNumber!!
                _onErrorEmergencyNumber = null

                return emergencyNumber
            }else {
                return PreferencesHelper.emergencyNumber
            }
        }

    private var isPlaying: Boolean = false

    init {
        // isPlaying starts true, so the first play/pause click posts false, meaning paused.
        this.videoLiveData.value = null
        this.isPlaying = true
    }

    /**
     * Disposes every pending subscription. Disposing the CompositeDisposable also makes any later
     * add() dispose the added subscription at once.
     */
    override fun onCleared() {
        connectionDisposable?.let { it.dispose() }
        alarmStatusDisposable?.let { it.dispose() }
        refreshStateDisposable?.let { it.dispose() }
        deactivateAlarmDisposable?.let { it.dispose() }
        fetchAlarmDisposable?.let { it.dispose() }
        fetchVideoDeviceDisposable?.let { it.dispose() }
        settingsDisposable?.let { it.dispose() }
        sensorPictureDisposables.dispose()
        super.onCleared()
    }


    /**
     * The call order is fixed: fields first, then LiveData, then fetches. The fetch callbacks read
     * localEvent and alarmCentral, so those must already be set.
     */
    fun onCreate(localEvent: LocalEvent, fromEventList: Boolean, context: Context) {
        this.context = context
        this.fromEventList = fromEventList
        this.localEvent = localEvent
        localEventLiveData.value = localEvent

        localEvent.apply {
            val date = this.dvrTime
            if (date != null) {
                // The default zone offset is negated and added to dvrTime. For a zone with offset
                // -10,800,000 ms this adds 10,800,000 ms, moving the time three hours later. The
                // result is written back into the passed event, so each onCreate call applies the
                // shift again.
                val timeZoneOffSet = TimeZone.getDefault().getOffset(date.time) * -1
                val time = Date(date.time + timeZoneOffSet)
                this.dvrTime = time
            }

            val videoDeviceId = this.videoDeviceId
            // Everything below needs a placeId. Without one there is no device or central fetch,
            // no analytics, and showActionButtonsLiveData is never set.
            this.placeId?.also {
                val placeId = it
                PlacesHelper.updatePlaceLastAccessTime(placeId)
                PreferencesHelper.selectedPlaceId = placeId

                videoDeviceId?.also {
                    val videoDeviceId = it
                    // Runs in parallel with the central fetch below. The two results are handled
                    // independently.
                    fetchVideoDevice(videoDeviceId, placeId)
                }

                val alarmCentralId = this.alarmCentralId
                alarmCentralId?.also {
                    val alarmCentralId = it
                    fetchAlarmCentral(alarmCentralId, placeId, context)
                }

                if(!fromEventList) {
                    AnalyticsHelper.logOpenNotification(localEvent)
                }

                // Action buttons show only when the screen was opened from a notification and the
                // event is an alert event. A null event counts as false.
                showActionButtonsLiveData.value = if(fromEventList) {
                    false
                }else {
                    event?.isAlertEvent() == true
                }
            }
        }
    }

    /**
     * The first resume is skipped because setEventVideo publishes the video once the device
     * arrives. Later resumes publish again so the player restarts, in playback from the advanced
     * event time when dvrTime exists, otherwise live.
     */
    fun onResume() {
        if(!isFirstOnResume) {
            (localEvent?.dvrTime)?.also {
                // Playback starts 7 seconds before the event time
                val timeInMillis = (it.time - Constants.EVENT_TIME_ADVANCE)

                // camera stays null until fetchVideoDevice succeeds, so a resume before that posts
                // nothing.
                camera?.apply {
                    videoLiveData.value = EventVideo(this,  PlayType.PLAYBACK, timeInMillis)
                }
            } ?: run {
                this.camera?.also {
                    videoLiveData.value = EventVideo(it,  PlayType.LIVE, null)
                }
            }
        }else {
            isFirstOnResume = false
        }
    }

    /**
     * Hands PlaybackActivity a one-element camera list, which may hold null. It also passes
     * eventTime as dvrTime minus EVENT_TIME_ADVANCE, or null when there is no dvrTime.
     */
    fun onPlayerVideoViewClicked(context: Context) {
        val intent = Intent(context, PlaybackActivity::class.java).apply {
            putParcelableArrayListExtra("cameras", arrayListOf(this@EventDetailsViewModel.camera))

            val timeInMillis = this@EventDetailsViewModel.localEvent?.dvrTime?.time?.minus(Constants.EVENT_TIME_ADVANCE)
            putExtra( "eventTime", timeInMillis)
        }

        context.startActivity(intent)
    }

    fun onPlayPauseButtonClicked() {
        // Flips the local flag and publishes it. The view is expected to pause or resume to match.
        this.isPlaying = isPlaying.not()
        playingLiveData.value = isPlaying
    }

    fun onReplayViewClicked() {
        AnalyticsHelper.eventDetailsReplayVideo()

        // Replay also forces the playing state to true, so a paused player resumes on replay.
        replayLiveData.value = true
        playingLiveData.value = true
    }

    fun onSectorNameClicked(activity: Activity) {
        // Does nothing when the event has no sector. The central and camera id extras are added
        // only when they are known.
        this.localEventLiveData.value?.sector?.also { sector ->
            Intent(activity, SectorDetailsActivity::class.java).apply {
                this@EventDetailsViewModel.alarmCentral?.also {
                    putExtra("alarmCentral", it)
                }
                putExtra("sector", sector)
                this@EventDetailsViewModel.camera?.id?.also {
                    putExtra("cameraId", it)
                }
                activity.startActivity(this)
            }
        }
    }

    fun onCallEmergencyButtonClicked() {
        AnalyticsHelper.callPolice()

        // With no saved number, a dialog asks for one. updateEmergencyNumber then fires
        // openDialIntent itself once the save finishes, whether it succeeds or fails.
        if (PreferencesHelper.emergencyNumber.isBlank()) {
            _showEmergencyNumberDialog.call()
        } else {
            _openDialIntent.call()
        }
    }

    //region Alarm Deactivate
    private var alarmCentral: AlarmCentral? = null

    /**
     * Each field holds the latest subscription of one kind. The code that starts a new
     * subscription disposes the previous one, and onCleared disposes all of them.
     */
    private var connectionDisposable: Disposable? = null
    private var alarmStatusDisposable: Disposable? = null
    private var refreshStateDisposable: Disposable? = null
    private var deactivateAlarmDisposable: Disposable? = null
    private var fetchAlarmDisposable: Disposable? = null
    private var fetchVideoDeviceDisposable: Disposable? = null
    private var settingsDisposable: Disposable? = null
    private val sensorPictureDisposables = CompositeDisposable()

    fun onDeactivateAlarmButtonClicked(context: Context) {
        // Clicks count only from IDLE, so repeated taps during an attempt are ignored. Nothing
        // happens before the central has been fetched.
        if (deactivateViewState == AlarmButtonState.IDLE) {
            alarmCentral?.let {
                connectToAlarmCentral(it, context, true)
                // showLoading inside the connect call only posts ACTIVATING to the LiveData. This
                // call also records ACTIVATING in deactivateViewState, so later transitions start
                // from it.
                setAlarmDeactivatingState()
            }
        }
    }

    fun onAnimationEnd() {
        // The view reports the end of a button animation, and the state moves on to whatever
        // nextState() returns.
        deactivateViewState = goToNextState(deactivateViewState)
    }

    private fun setAlarmDeactivatingState() {
        deactivateViewState = goToState(deactivateViewState, AlarmButtonState.ACTIVATING)
    }

    private fun setAlarmDeactivatedState() {
        deactivateViewState = goToActiveState(deactivateViewState)
    }

    private fun setAlarmActivatedState() {
        deactivateViewState = goToIdle(deactivateViewState)
    }

    private fun goToIdle(viewState: AlarmButtonState) : AlarmButtonState {
        // From ACTIVE it steps with nextState() instead of jumping straight to IDLE. From any
        // other state it posts and returns IDLE directly.
        return if(viewState == AlarmButtonState.ACTIVE) {
            goToNextState(viewState)
        }else {
            alarmStateLiveData.value = AlarmButtonState.IDLE
            AlarmButtonState.IDLE
        }
    }

    private fun goToLoading() : AlarmButtonState {
        // Only posts to the LiveData. showLoading ignores the return value, so deactivateViewState
        // keeps its old value.
        alarmStateLiveData.value = AlarmButtonState.ACTIVATING
        return AlarmButtonState.ACTIVATING
    }

    private fun goToActiveState(viewState: AlarmButtonState) : AlarmButtonState {
        // Posts only on a change, so repeated deactivated status updates do not re-emit ACTIVE.
        return if(viewState == AlarmButtonState.ACTIVE) {
            viewState
        }else {
            alarmStateLiveData.value = AlarmButtonState.ACTIVE
            AlarmButtonState.ACTIVE
        }
    }

    private fun goToState(currentState: AlarmButtonState, targetState: AlarmButtonState) : AlarmButtonState {
        // Returns the current state unchanged, without posting, when it already equals the target.
        return if(currentState == targetState) {
            currentState
        }else {
            alarmStateLiveData.value = targetState
            targetState
        }
    }

    private fun goToNextState(viewState: AlarmButtonState) : AlarmButtonState {
        // Unlike the helpers above, this always posts, even if nextState() returns the same value.
        val nextState = viewState.nextState()
        alarmStateLiveData.value = nextState
        return nextState
    }

    private fun showLoading() {
        // Posts loading for both the spinner and the button.
        loadingLiveData.value = true
        goToLoading()
    }

    /**
     * On success the central is stored and a connection is opened without deactivating, which
     * loads its status and sensor pictures. Any failure resets the button through
     * onConnectionError with the generic connection error text.
     */
    private fun fetchAlarmCentral(alarmCentralId: Int, placeId: Int, context: Context) {
        // Safe calls are used because the repository may return no observable. In that case the
        // field becomes null and nothing is fetched.
        fetchAlarmDisposable = devicesRepository.fetchAlarmCentral(placeId, alarmCentralId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                alarmCentral = it
                connectToAlarmCentral(it, context)
            }, {
                Timber.tag("FetchAlarmCentral").e(it, it.localizedMessage)
                onConnectionError(context.getString(R.string.alarm_connection_error))
            })
    }

    private var localEvent: LocalEvent? = null

    private var devicesRepository: DevicesApiRepository = DevicesApiRepositoryImpl()
    private var settingsRepository: SettingsApiRepository = SettingsApiRepositoryImpl()

    /**
     * Failures are only logged. The screen then never gets a camera, and onResume keeps posting
     * nothing.
     */
    private fun fetchVideoDevice(videoDeviceId: Int, placeId: Int) {
        fetchVideoDeviceDisposable = devicesRepository.fetchVideoDevice(placeId, videoDeviceId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
               setEventVideo(it)
            }, {
                Timber.tag("FetchAlarmCentral").e(it, it.localizedMessage)
            })
    }


    private var camera: Camera? = null
    private fun setEventVideo(videoDevice: VideoDevice) {
        // Runs only when the event carries camera data and toCamera gives a result. Example:
        // dvrTime of 100,000 ms gives PLAYBACK starting at 100,000 minus EVENT_TIME_ADVANCE. A
        // null dvrTime gives LIVE with a null time.
        localEvent?.camera?.toCamera(videoDevice)?.also {
            camera = it

            val timeInMillis = localEvent?.dvrTime?.time?.minus(Constants.EVENT_TIME_ADVANCE)
            val type = timeInMillis?.let {
                PlayType.PLAYBACK
            }?: PlayType.LIVE

            videoLiveData.value = EventVideo(it, type, timeInMillis)
        }
    }

    /**
     * The defaults are used for the first connect: no deactivation, starting at picture 0, pulling
     * both pictures. Deactivation passes shouldDeactivate, and retry asks for a single picture
     * with pullAll false.
     */
    private fun connectToAlarmCentral(
        alarmCentral: AlarmCentral,
        context: Context,
        shouldDeactivate: Boolean = false,
        pictureNumber: Int = 0,
        pullAll: Boolean = true
    )
    {
        val manager = AlarmHelper.getAlarmManagerFor(alarmCentral)

        showLoading()

        // A connect started while another is pending, such as a deactivate click during the
        // initial connect, drops the earlier subscription so only one result is handled.
        connectionDisposable?.apply {
            this.dispose()
        }

        connectionDisposable = manager.connect(alarmCentral, context.getAndroidDeviceId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    isConnected ->
                        loadingLiveData.value = false
                        // Disposes its own subscription after the first value, so only one connect
                        // result is ever used.
                        connectionDisposable?.dispose()

                        if (isConnected) {
                            if (shouldDeactivate) {
                                deactivateAlarm()
                            } else {
                                refreshState()

                                // Status refresh and picture loading start together and are not
                                // ordered relative to each other.
                                checkSensorPicture(pictureNumber, pullAll)
                            }
                        } else {
                            Timber.tag("connectTo").d("isConnected: %s", isConnected.toString())
                            onConnectionError(context.getString(R.string.alarm_connection_error))
                        }
                }, {
                    connectionDisposable?.dispose()
                    loadingLiveData.value = false
                    // The message is non-null only for an AlarmException. Any other error posts
                    // null to errorMessageLiveData while still resetting the button.
                    onConnectionError((it as? AlarmException)?.message)

                    it.printStackTrace()
                }
            )
    }

    /**
     * Subscribes to the manager's continuous status stream and replaces any earlier one. Each
     * emitted status goes through stateReceived.
     */
    private fun observeStatus(alarmCentral: AlarmCentral) {
        alarmStatusDisposable?.apply {
            dispose()
        }

        alarmStatusDisposable = AlarmHelper.getAlarmManagerFor(alarmCentral).alarmStatus
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ alarmCentral ->
                alarmCentral.status?.also {
                    stateReceived(it)
                }
            }, {
                onConnectionError((it as? AlarmException)?.message)
                Timber.tag("StatusObservable").e(it, it.localizedMessage)
            })
    }

    /**
     * Takes a one-shot status first, then opens the continuous stream. The old stream is disposed
     * before the one-shot request, so it cannot deliver while that request is pending.
     */
    private fun refreshState() {
        alarmCentral?.also {
            alarmStatusDisposable?.apply {
                dispose()
            }

            refreshStateDisposable?.apply {
                dispose()
            }

            refreshStateDisposable = AlarmHelper.getAlarmManagerFor(it)
                .getStatusNow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshStateDisposable?.dispose()
                    loadingLiveData.value = false
                    it.status?.also {
                        stateReceived(it)
                    }
                    // The stream is opened on the central returned by getStatusNow, not on the
                    // stored field.
                    observeStatus(it)
                }, {
                    refreshStateDisposable?.dispose()
                    loadingLiveData.value = false
                    onConnectionError((it as? AlarmException)?.message)
                        Timber.tag("AlarmStatus").e(it, it.localizedMessage)
                })
        }
    }

    /**
     * The view model's own copy of the button state. alarmStateLiveData follows it, except while
     * showLoading posts ACTIVATING without recording it.
     */
    private var deactivateViewState = AlarmButtonState.IDLE
    /**
     * Lets onResume skip the resume that follows creation.
     */
    private var isFirstOnResume = true

    private fun stateReceived(alarmCentralStatus: AlarmCentralStatus) {
        // A deactivated central moves the button to ACTIVE. Any other status moves it back toward
        // IDLE, so the user can try again.
        if (alarmCentralStatus.isDeactivated) {
            setAlarmDeactivatedState()
        } else {
            setAlarmActivatedState()
        }
    }

    private fun deactivateAlarm() {
        alarmCentral?.also {
            Timber.tag("AlarmActivate").d("deactivateAlarm")

            deactivateAlarmDisposable?.dispose()

            // The success value goes to analytics as the outcome. Afterwards refreshState reads
            // the real status instead of trusting that value to set the button.
            deactivateAlarmDisposable = AlarmHelper.getAlarmManagerFor(it).deactivateAlarm(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    AnalyticsHelper.eventDetailsDeactivateAlarm(it)
                    loadingLiveData.value = false
                    deactivateAlarmDisposable?.dispose()
                    refreshState()
                }, {
                    AnalyticsHelper.eventDetailsDeactivateAlarm(false)
                    loadingLiveData.value = false
                    deactivateAlarmDisposable?.dispose()
                    // A failure counts as a false outcome for analytics, and the button is reset
                    // through onConnectionError.
                    onConnectionError((it as? AlarmException)?.message)
                })
        }
    }

    //endregion

    //region Alarm Errors
    private fun onConnectionError(message: String? = null) {
        // Every connection, status or deactivation failure ends here. The button is walked back
        // toward IDLE and the message, which may be null, is posted.
        setAlarmActivatedState()
        errorMessageLiveData.value = message
    }
    //endregion

    fun updateEmergencyNumber(number: String) {
        // Only the loading flag is set here. This call does not dispose any earlier settings
        // subscription.
        loadingLiveData.value = true

        settingsDisposable = settingsRepository.updateEmergencyNumber(number)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                settingsDisposable?.dispose()
                loadingLiveData.value = false

                // A null body clears loading but fires no dial. A body stores the server's number,
                // which PreferencesHelper then returns through emergencyNumber.
                it?.also { settings ->
                    val updateNumber = settings.data.emergencyNumber
                    PreferencesHelper.emergencyNumber = updateNumber
                    _openDialIntent.call()
                }
            }, {
                settingsDisposable?.dispose()
                loadingLiveData.value = false
                // On failure the typed number is kept for a single emergencyNumber read, and the
                // dial still opens.
                _onErrorEmergencyNumber = number
                _openDialIntent.call()
                Timber.tag("updateError").e(it, it.localizedMessage)
            })


    }

    /**
     * Reconnects to reload one picture. pullAll false stops picture 0 from chaining to picture 1.
     * It throws NullPointerException before onCreate or before the central has been fetched.
     */
    fun retry(pictureNumber: Int) {
        val alarmCentral = this.alarmCentral ?: throw NullPointerException()
        val context = this.context ?: throw NullPointerException()
        // Reconnecting also runs refreshState, so the status is read again on every retry.
        connectToAlarmCentral(alarmCentral, context, false, pictureNumber, false)
    }

    private fun checkSensorPicture(pictureNumber: Int, pullAll: Boolean = true) {
        // Nothing happens when the central or the event's eventIndex is missing. In that case the
        // loading flags are never set.
        alarmCentral?.also { alarmCentral ->
            localEvent?.eventIndex?.also { eventIndex ->

                if(pictureNumber == 0) {
                    sensorPictureLoadingLiveData.value = true
                }else {
                    sensorPicture2LoadingLiveData.value = true
                }

                // A cached file fills the LiveData directly. A cached picture 0 moves on to
                // picture 1 whether or not pullAll is set.
                if(loadPicture(pictureNumber)) {
                    if(pictureNumber == 0) {
                        checkSensorPicture(1)
                    }else {
                        Timber.tag("Guardian").d("Carregou Foto 2")
                    }
                }else {
                    // The subscription is added to the composite and held until onCleared. Picture
                    // 0 and picture 1 requests can therefore both be pending at once.
                    sensorPictureDisposables.add(AlarmHelper.getAlarmManagerFor(alarmCentral).requestSensorPicture(eventIndex, pictureNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ byteArrayList ->
                            saveImage(pictureNumber, byteArrayList)

                            if(pictureNumber == 0) {
                                sensorPictureBytesLiveData.value = byteArrayList
                                sensorPictureLoadingLiveData.value = false
                                Timber.tag("Guardian").d("Foto 1 - Gravada")
                            }else {
                                sensorPicture2BytesLiveData.value = byteArrayList
                                sensorPicture2LoadingLiveData.value = false
                                Timber.tag("Guardian").d("Foto 2 - Gravada")
                            }

                            // Only picture 0 chains on, and the call for picture 1 takes the
                            // default pullAll, which cannot chain further. A full load therefore
                            // makes at most two requests.
                            if(pictureNumber == 0 && pullAll) {
                                checkSensorPicture(1)
                            }
                        }, {
                            // SensorLoadingException maps to the not-loaded message. Every other
                            // error maps to the unable-to-fetch message. Picture 1 is still
                            // attempted after a failure of picture 0 when pullAll is set.
                            if (it is SensorLoadingException) {
                                if(pictureNumber == 0) {
                                    sensorPictureErrorLiveData.value = R.string.sensor_picture_not_loaded
                                }else {
                                    sensorPicture2ErrorLiveData.value = R.string.sensor_picture_not_loaded
                                }
                            } else {
                                if(pictureNumber == 0) {
                                    sensorPictureErrorLiveData.value = R.string.unable_to_fetch_sensor_picture
                                }else {
                                    sensorPicture2ErrorLiveData.value = R.string.unable_to_fetch_sensor_picture
                                }
                            }

                            if(pictureNumber == 0) {
                                sensorPictureLoadingLiveData.value = false
                            }else {
                                sensorPicture2LoadingLiveData.value = false
                            }

                            if(pictureNumber == 0 && pullAll) {
                                checkSensorPicture(1)
                            }
                        }))
                }

            }
        }
    }

    fun sharePicture(pictureNumber: Int){
        // The name is built from the central description, creation date, eventIndex and picture
        // number, with null parts rendered as the text "null". loadPicture and saveImage use the
        // same pattern and must stay in step with it.
        val takenPhotoUri = getPhotoFileUri("${localEvent?.alarmCentral?.description} - ${localEvent?.creationDate} - ${localEvent?.eventIndex} - $pictureNumber.jpg")
        val options = BitmapFactory.Options()
        val bitmap = BitmapFactory.decodeFile(takenPhotoUri.absolutePath, options)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // Shares through FileProvider with this authority, which must match the app's declared
        // provider. The read permission flag lets the chosen app open the file.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context ?: throw NullPointerException(), "br.com.pelretra.integrador.fileprovider", takenPhotoUri))
        shareIntent.type = "image/jpeg"
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        (context ?: throw NullPointerException()).startActivity(Intent.createChooser(shareIntent, "Compartilhar"))
    }

    /**
     * Returns false when no cached file exists. Otherwise it decodes the file, re-encodes it as
     * JPEG at quality 100, publishes the bytes and clears the matching loading flag. A true result
     * therefore means the LiveData is already filled.
     */
    fun loadPicture(pictureNumber: Int) : Boolean{
        val takenPhotoUri = getPhotoFileUri("${localEvent?.alarmCentral?.description} - ${localEvent?.creationDate} - ${localEvent?.eventIndex} - $pictureNumber.jpg")
        if(!takenPhotoUri.isFile) {
            return false
        }

        val options = BitmapFactory.Options()
        val bitmap = BitmapFactory.decodeFile(takenPhotoUri.absolutePath, options)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val array = stream.toByteArray()

        // Picture number 0 goes to the first set of LiveData, and any other number goes to the
        // second set.
        if(pictureNumber == 0) {
            sensorPictureBytesLiveData.value = array.asList()
            sensorPictureLoadingLiveData.value = false
        }else {
            sensorPicture2BytesLiveData.value = array.asList()
            sensorPicture2LoadingLiveData.value = false
        }


        return true
    }

    @Throws(IOException::class)
    fun saveImage(pictureNumber: Int, byteImage: List<Byte>){
        // Decodes the received bytes and re-encodes them as JPEG at quality 100 before writing.
        // Whatever format the central sends, the cached file holds JPEG data.
        val bitmap = BitmapFactory.decodeByteArray(byteImage.toByteArray(), 0, byteImage.toByteArray().size)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val photoFile = getPhotoFileUri("${localEvent?.alarmCentral?.description} - ${localEvent?.creationDate} - ${localEvent?.eventIndex} - $pictureNumber.jpg")

        // createNewFile does nothing if the file already exists. FileOutputStream then truncates
        // it, so a second save overwrites the earlier image.
        photoFile.createNewFile()
        val fo = FileOutputStream(photoFile)
        fo.write(stream.toByteArray())
        fo.close()
    }

    // Returns the File for a photo stored on disk given the fileName
    fun getPhotoFileUri(fileName: String): File {
        // Get safe storage directory for photos
        // Use `getExternalFilesDir` on Context to access package-specific directories.
        // This way, we don't need to request external read/write runtime permissions.
        val mediaStorageDir = File((context ?: throw NullPointerException()).applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "event_images");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            // A failed mkdirs is only logged. Callers still get a path inside the missing
            // directory, and saveImage then fails with an IOException.
            Timber.tag("Guardian").d("Falha ao criar o diret\u00f3rio");
        }

        // Return the file target for the photo based on filename
        return File(mediaStorageDir.path + File.separator + fileName);
    }
}
