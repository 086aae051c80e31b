/*
 * Keeps the state of a playback screen: the cameras placed on grid positions, single or multiple
 * player mode, the selected camera, and the event records fetched from the devices around the
 * current timeline point. After the selection screen, addCameras places the chosen cameras in the
 * grid. loadMoreVideos then fetches events for the selected camera or for the cameras on the
 * current page, merges them and publishes them. firstEventStartTime and lastEventEndTime record
 * the time range already loaded, and every path that clears events resets them. skipOnResume is
 * set by addCameras and cleared by onPause, so the onResume right after a selection does not reset
 * the player.
 */
package br.com.pelretra.integrador.modules.playback

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.SDK.Utils.EventRecordHelper
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.modules.selectvideo.PlayerState
import br.com.pelretra.integrador.modules.selectvideo.SelectVideoActivity
import br.com.pelretra.integrador.modules.video.PlayerVideoView
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.enums.PlayType
import br.com.pelretra.integrador.utils.enums.PlayerMode
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PlaybackViewModel : ViewModel() {

    /**
     * Keys are grid positions, not list indexes, and may have gaps.
     */
    var cameras = MutableLiveData<HashMap<Int, Camera>>()
    var loadingEvents = MutableLiveData<Boolean>()
    var playbackTime = MutableLiveData<Long>()
    var eventRecords = MutableLiveData<List<EventRecord>>()
    var isEditing = MutableLiveData<Boolean>()
    var playType = MutableLiveData<PlayType>()
    var paused = MutableLiveData<Boolean>()
    var playerState = MutableLiveData<PlayerState>()
    var messageDialogLiveData = SingleLiveEvent<Pair<Int, Int>>()
    var loadMenuItemEnabled = SingleLiveEvent<Boolean>()

    // Inner fields
    private var playerMode = PlayerMode.SINGLE
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    /**
     * Stays null until gridPageChanged runs; while it is null, multiple mode loads no events.
     */
    private var page: Int? = null
    private var selectedCamera: Camera? = null
    /**
     * Bounds of the last requested window, written by loadMoreVideos and read by appendNewEvents.
     */
    private var minLoadTime = Long.MAX_VALUE
    private var maxLoadTime = 0L
    /**
     * Time span covered by the loaded events; null means nothing is loaded, so the skip check in
     * loadMoreVideos fails and a load runs.
     */
    private var firstEventStartTime: Long? = null
    private var lastEventEndTime: Long? = null
    private var timelineTimeInterval = 0L
    /**
     * Margin kept inside the window before reloading; with an interval of 1000 it is 3000.
     */
    private val eventLoadOffset get() = (timelineTimeInterval * EVENT_LOAD_OFFSET)
    private var eventsDisposable: Disposable? = null
    /**
     * Set by addCameras and cleared by onPause, so only a resume that comes without a pause in
     * between skips the refresh.
     */
    private var skipOnResume = false
    /**
     * Position saved by showSelectVideoScreen, used when addCameras gets no explicit position.
     */
    private var changeCameraPosition: Int? = null
    var isRecordingVideo: Boolean = false

    init {
        cameras.value = HashMap()
        refreshPlayerState()
        checkForCamerasSaved()
    }

    /**
     * Each call flips the mode; a null camera keeps the current selection.
     */
    fun toggleGridButtonClicked(selectedCamera: Camera?) {
        playerMode = if (playerMode == PlayerMode.MULTIPLE) PlayerMode.SINGLE else PlayerMode.MULTIPLE

        if (selectedCamera != null) this.selectedCamera = selectedCamera

        // Going back to single mode drops the grid's events and loaded range, so the next
        // loadMoreVideos fetches again.
        if (playerMode == PlayerMode.SINGLE) {
            eventRecords.value = arrayListOf()
            firstEventStartTime = null
            lastEventEndTime = null
        }
        refreshPlayerState()
    }

    fun saveCameras() {
        val cameras = cameras.value ?: return
        PreferencesHelper.playbackSavedCameras = cameras
        loadMenuItemEnabled.value = true
        messageDialogLiveData.value = Pair(R.string.configuration_success, R.string.success_exclamation)
    }

    fun loadSavedCameras() {
        cameras.value = PreferencesHelper.playbackSavedCameras
    }

    /**
     * Only a backward jump switches to PLAYBACK: previous 5000 and new 4000 switch it, while
     * moving forward never switches back.
     */
    fun onTimeUpdated(timestamp: Long) {
        val previousTimeStamp = playbackTime.value ?: 0
        if (timestamp < previousTimeStamp && playType.value != PlayType.PLAYBACK) {
            playType.value = PlayType.PLAYBACK
        }

        playbackTime.value = timestamp
    }

    fun addCameras(
        cameraList: List<Camera>,
        playerMode: PlayerMode,
        selectedCameraIndex: Int?,
        position: Int? = null
    ) {
        skipOnResume = true
        // The explicit position wins, then the saved one; with neither, nothing changes.
        val changeCameraPosition = position ?: changeCameraPosition ?: return
        if (cameraList.isEmpty()) {
            return
        }
        val currentCameras = this.cameras.value ?: HashMap()

        // Events are kept only when a single camera is placed on an empty position
        val shouldClearEvents = !(currentCameras[changeCameraPosition] == null && cameraList.size <= 1)

        val newCameras = ArrayList(cameraList)
        // The first camera takes the chosen position and overwrites any camera already there.
        currentCameras[changeCameraPosition] = newCameras.removeAt(0)

        // The rest fill the lowest free positions from 0: with {0, 2} taken and two cameras left,
        // they go to 1 and 3.
        var index = 0
        while (newCameras.isNotEmpty()) {
            if (currentCameras.keys.contains(index)) {
                index++
                continue
            } else {
                currentCameras[index] = newCameras.removeAt(0)
            }
        }

        // The player state is only republished when the mode or the selected camera actually
        // changed.
        var shouldRefresh = this.playerMode != playerMode
        this.playerMode = playerMode
        if (selectedCameraIndex != null) {
            // The index points into cameraList, not into the grid.
            val camera = cameraList[selectedCameraIndex]
            shouldRefresh = shouldRefresh || camera != selectedCamera
            selectedCamera = camera
        }

        isEditing.value = false
        this.cameras.value = currentCameras
        loadingEvents.value = false

        if (shouldClearEvents) {
            eventRecords.value = arrayListOf()
            firstEventStartTime = null
            lastEventEndTime = null
        }

        if (shouldRefresh) {
            refreshPlayerState()
        }
    }

    /**
     * Requests events within EVENT_MAX_LOAD_TIME on both sides of the given time, unless the
     * loaded range already covers that window.
     */
    fun loadMoreVideos(
        timeAtMiddleScreen: Long,
        timelineTimeInterval: Long
    ) {
        this.timelineTimeInterval = timelineTimeInterval
        minLoadTime = (timeAtMiddleScreen - EVENT_MAX_LOAD_TIME)
        maxLoadTime = timeAtMiddleScreen + EVENT_MAX_LOAD_TIME

        // Example with middle T and interval 1000: the load is skipped only if the first start is
        // before T-3,597,000 and the last end is after T+3,597,000.
        if (
            // firstEventStartTime < min time to load by the screen range (one hour before and after the time)
            (firstEventStartTime ?: Long.MAX_VALUE) < (minLoadTime + eventLoadOffset) &&
            // lastEventEndTime > max time to load by the screen range
            (lastEventEndTime ?: 0L) > (maxLoadTime - eventLoadOffset)
        ) {
            loadingEvents.value = false
            return
        }

        Timber.tag("LoadEvents").d("loadMoreVideos loading")

        // Drops an in-flight request so an older result cannot overwrite a newer window.
        eventsDisposable?.dispose()

        loadingEvents.value = true

        eventsDisposable = loadEventsObservable(minLoadTime, maxLoadTime)
            ?.subscribeOn(Schedulers.io())
            ?.retry(2)
            ?.observeOn(Schedulers.computation())
            ?.map { newEvents ->
                val eventSet = this.eventRecords.value?.toMutableSet() ?: mutableSetOf()
                appendNewEvents(eventSet, newEvents)
            }
            ?.map { EventRecordHelper.mergeEvents(it, MIN_MERGE_TIME_INTERVAL) }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnNext {
                // An empty result falls back to the middle time, which gives a zero-width range;
                // the next call then loads again.
                firstEventStartTime = it.minByOrNull { it.startTime }?.startTime ?: timeAtMiddleScreen
                lastEventEndTime = it.maxByOrNull { it.endTime }?.endTime ?: timeAtMiddleScreen
            }
            ?.subscribe({ items ->
                Timber.tag("LoadEvents").d("loadMoreVideos onNext")
                eventRecords.value = items
                loadingEvents.value = false
            }, { error ->
                crashlytics.recordException(error)
                loadingEvents.value = false
                Timber.tag("LoadEvents").e(error, "Error loadingEvents events")
            })
        // A null observable (no page, or no camera or connection) would otherwise leave loading
        // stuck at true.
        if (eventsDisposable == null) loadingEvents.value = false
    }

    fun gridPageChanged(pageIndex: Int?) {
        page = pageIndex
        // Assigning the same value re-emits it to observers.
        isEditing.value = isEditing.value
        eventRecords.value = arrayListOf()
        firstEventStartTime = null
        lastEventEndTime = null
        refreshPlayerState()
    }

    fun onEditModeButtonClicked(editing: Boolean) {
        isEditing.value = editing
    }

    /**
     * Saves the target position first, because the result returns later through addCameras without
     * it.
     */
    fun showSelectVideoScreen(activity: BaseActivity, position: Int) {
        changeCameraPosition = position
        val intent = Intent(activity, SelectVideoActivity::class.java)
        intent.putExtra("multipleSelectionEnabled", true)
        intent.putParcelableArrayListExtra("cameras", ArrayList(cameras.value?.values))
        activity.startActivityForResult(intent, ADD_CAMERAS_REQUEST_CODE)
    }

    fun changeModeTo(playType: PlayType) {
        this.playType.value = playType
    }

    fun pause(paused: Boolean) {
        this.paused.value = paused
    }

    /**
     * Refreshes the player state, except right after adding cameras or while recording.
     */
    fun onResume() {
        if (!skipOnResume && !isRecordingVideo) {
            paused.value = false
            refreshPlayerState()
        }
    }

    fun onPause() {
        skipOnResume = false
    }

    override fun onCleared() {
        eventsDisposable?.dispose()
        super.onCleared()
    }

    fun quitingScreen() {
        AnalyticsHelper.camerasAdded(cameras.value?.size?.toLong() ?: 0)
    }

    fun updateSnapshot(playerVideoView: PlayerVideoView) {
        playerVideoView.updateCameraSnapshot()
    }

    fun getPicture(playerVideoView: PlayerVideoView) {
        playerVideoView.getPicture()
    }

    fun startRecordVideo(playerVideoView: PlayerVideoView) {
        isRecordingVideo = true
        playerVideoView.startRecordVideo()
    }

    fun stopRecordVideo(playerVideoView: PlayerVideoView) {
        isRecordingVideo = false
        playerVideoView.stopRecordVideo()
    }

    /**
     * In multiple mode only the cameras on the current page are queried: page 1 covers positions 4
     * to 7.
     */
    private fun loadEventsObservable(startTime: Long, endTime: Long): Observable<List<EventRecord>>? {
        eventsDisposable?.dispose()

        return when (playerMode) {
            PlayerMode.SINGLE -> createEventsObservable(startTime, endTime, selectedCamera)
            PlayerMode.MULTIPLE -> {
                val page = this.page ?: return null

                val pageOffset = page * CAMERAS_PER_PAGE
                val currentCameras = cameras.value ?: HashMap()

                val pageCameras = LinkedHashMap<Int, Camera>()
                currentCameras.forEach { (index, camera) ->
                    if (index in pageOffset..(pageOffset + CAMERAS_PER_PAGE - 1)) {
                        pageCameras[index] = camera
                    }
                }

                val observables = mutableListOf<Observable<List<EventRecord>>>()
                pageCameras.values.forEach { camera ->
                    createEventsObservable(startTime, endTime, camera)
                        ?.onErrorReturnItem(emptyList())
                        ?.let { observables.add(it) }
                }

                return if (observables.isNotEmpty()) {
                    // zip waits for one list from each camera, then flattens them and sorts them
                    // by start time.
                    Observable.zip(observables) {
                        it.asList()
                            .flatMap { it as List<EventRecord> }
                            .sortedBy { it.startTime }
                    }
                } else {
                    // A page without cameras still emits, so the loading flag gets reset.
                    Observable.just(emptyList())
                }
            }
        }
    }

    /**
     * Returns null when there is no camera or getOrConnect gives null; the fetch runs on the
     * connection it emits.
     */
    private fun createEventsObservable(startTime: Long, endTime: Long, camera: Camera?): Observable<List<EventRecord>>? {
        return camera?.let {
            DahuaSDK.getOrConnect(camera.device)
                ?.subscribeOn(Schedulers.io())
                ?.flatMap { deviceConnection ->
                    deviceConnection.fetchRecordEvents(camera.channel.toInt(), startTime, endTime)
                }
        }
    }

    /**
     * Returns the stored and new events restricted to the current window, sorted by start time.
     */
    private fun appendNewEvents(
        eventSet: MutableSet<EventRecord>,
        newEvents: List<EventRecord>
    ): List<EventRecord> {
        // Drop the last stored event before merging in the new batch
        if (eventSet.isNotEmpty()) {
            // The set keeps the sorted order of eventRecords, so the event removed here is the one
            // with the latest start.
            eventSet.remove(eventSet.last())
        }

        // Records equal to stored ones are not added twice, per EventRecord equality.
        eventSet.addAll(newEvents)

        // Keeps only records that overlap the window, including ones that span it entirely.
        val eventSet = eventSet.filter { record ->
            record.startTime <= maxLoadTime && record.endTime >= minLoadTime
        }.sortedBy { it.startTime }

        return eventSet
    }

    private fun refreshPlayerState() {
        // Observers get a new PlayerState object on every call, even if nothing changed.
        playerState.value = PlayerState(selectedCamera, playerMode)
    }

    private fun checkForCamerasSaved() {
        if (PreferencesHelper.playbackSavedCameras.isNotEmpty()) loadMenuItemEnabled.value = true
    }

    /**
     * Changes the quality on the view's camera, then restarts it in live mode so the new quality
     * takes effect.
     */
    fun changeStreamChannel(playerVideoView: PlayerVideoView, isHdStream: Boolean) {
        playerVideoView.camera?.streamQuality = if (isHdStream) DahuaStreamPlayer.VideoQuality.HIGH
        else DahuaStreamPlayer.VideoQuality.LOW

        playerVideoView.play(PlayType.LIVE)
    }

    companion object {
        private const val EVENT_MAX_LOAD_TIME = 3_600_000L
        private const val EVENT_LOAD_OFFSET = 3
        private const val MIN_MERGE_TIME_INTERVAL = 60_000L
        /**
         * Page size that loadEventsObservable uses to pick a page's grid positions.
         */
        private const val CAMERAS_PER_PAGE = 4
        private const val ADD_CAMERAS_REQUEST_CODE = 101
    }
}
