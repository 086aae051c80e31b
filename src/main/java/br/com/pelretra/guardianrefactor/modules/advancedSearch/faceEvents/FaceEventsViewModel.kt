/*
 * Drives a face event search screen. The device, channel and date range are collected into
 * faceEventParams, and the device is asked for face recognition or detection events. The 200
 * newest events are kept, and three images per event are downloaded in the background; each event
 * is re-emitted as its images arrive. Results can be narrowed by attribute filters and then by
 * name, and a clip around an event can be saved or shared. Call setChannel and set
 * advancedSearchType before searchEvents, because the search needs a device id and reads the
 * search type.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchType
import br.com.pelretra.guardianrefactor.utils.extensions.compress
import br.com.pelretra.guardianrefactor.utils.extensions.removeAccents
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.FaceEventFiltersModel
import br.com.pelretra.guardianrefactor.video.models.FaceEventInfo
import br.com.pelretra.guardianrefactor.video.models.FaceEventParams
import br.com.pelretra.guardianrefactor.video.models.isSomeFilterApplied
import br.com.pelretra.guardianrefactor.video.models.setEndDateAsEndOfDay
import br.com.pelretra.guardianrefactor.video.models.setEndDate as setFaceEventEndDate
import br.com.pelretra.guardianrefactor.video.models.setStartDate as setFaceEventStartDate
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar

import kotlin.math.min

import timber.log.Timber

class FaceEventsViewModel : ViewModel() {

    companion object {
        const val TAG = "FACE_EVENTS_VM"
        /**
         * The ratio and the quality are passed to compress for every downloaded bitmap before it
         * is stored on the event.
         */
        const val EVENTS_IMAGE_SIZE_RATIO = 0.5
        const val EVENTS_IMAGE_COMPRESS_QUALITY = 80
    }

    /**
     * Stays empty until setChannel runs, and searchEvents refuses to start while it is blank.
     */
    var deviceId = ""
    /**
     * This is assigned only by a successful searchEvents, so reading it earlier throws, because it
     * is lateinit.
     */
    lateinit var originalEventsList: MutableList<FaceEventInfo>
        private set
    /**
     * Holds the result of the last applyFiltersAfterSearch and is always rebuilt from
     * originalEventsList.
     */
    private lateinit var afterSearchEventsList: MutableList<FaceEventInfo>
    /**
     * Serves as the base list for searchByName. Both the search and the attribute filter replace
     * it, so a name search works on top of whatever attribute filters are active.
     */
    private lateinit var listEventsToFilterByName: MutableList<FaceEventInfo>

    /**
     * Falls back to 0 when no device matches deviceId.
     */
    val getDeviceTimeDiff: Long
        get() = VideoManager.getVideoDeviceByDeviceId(deviceId)?.getTimeDifference ?: 0L

    /**
     * Holds the request sent to the device. The channel and date setters write into it and mirror
     * the values into LiveData.
     */
    var faceEventParams = FaceEventParams()

    private val _channelLiveData = MutableLiveData<Pair<String, String>>()
    var channelLiveData: LiveData<Pair<String, String>> = _channelLiveData

    private val _startDateLiveData = MutableLiveData<Calendar>()
    var startDateLiveData: LiveData<Calendar> = _startDateLiveData

    private val _endDateLiveData = MutableLiveData<Calendar>()
    var endDateLiveData: LiveData<Calendar> = _endDateLiveData

    private val _loadingLiveData = MutableLiveData<Boolean>()
    var loadingLiveData: LiveData<Boolean> = _loadingLiveData

    /**
     * Carries the permission to request together with the callback to run once it is granted.
     */
    private val _requestPermissionLiveData = MutableLiveData<Pair<String, () -> Unit>>()
    var requestPermissionLiveData: LiveData<Pair<String, () -> Unit>> = _requestPermissionLiveData

    private val _errorLiveData = MutableLiveData<Int>()
    var errorLiveData: LiveData<Int> = _errorLiveData

    private val _eventsFoundLiveData = MutableLiveData<List<FaceEventInfo>>()
    var eventsFoundLiveData: LiveData<List<FaceEventInfo>> = _eventsFoundLiveData

    private val _eventsFoundSuccessLiveData = MutableLiveData<Boolean>()
    var eventsFoundSuccessLiveData: LiveData<Boolean> = _eventsFoundSuccessLiveData

    private val _showShareLiveEvent = SingleLiveEvent<String>()
    var showShareLiveEvent: LiveData<String> = _showShareLiveEvent

    private val _showSnackbarLiveEvent = SingleLiveEvent<Pair<Int, Uri>>()
    var showSnackbarLiveEvent: LiveData<Pair<Int, Uri>> = _showSnackbarLiveEvent

    /**
     * Pairs an event with its position in the list built by the search, so the UI can refresh a
     * single row when that event's images arrive.
     */
    private val _updateEventLiveData = MutableLiveData<Pair<Int, FaceEventInfo>>()
    var updateEventLiveData: LiveData<Pair<Int, FaceEventInfo>> = _updateEventLiveData

    /**
     * Carries the total number of events the device returned and the time of the oldest kept
     * event.
     */
    private val _eventsLimitListSize = MutableLiveData<Pair<Int, Calendar>>()
    var eventsLimitListSize: LiveData<Pair<Int, Calendar>> = _eventsLimitListSize

    private val _progressBarDownloadingImages = MutableLiveData<Boolean>()
    var progressBarDownloadingImages: LiveData<Boolean> = _progressBarDownloadingImages

    private var searchEventsDisposable: Disposable? = null
    private var downloadImagesDisposable: Disposable? = null
    private var downloadVideoDisposable: Disposable? = null

    var bookmarkIdList = arrayListOf<Int>()
    /**
     * Reset to an empty model after every successful search.
     */
    lateinit var filtersAfterSearch: FaceEventFiltersModel
    lateinit var advancedSearchType: AdvancedSearchType

    /**
     * Stops a pending search and any downloads, so nothing writes into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        disposeAllDisposables()
    }

    /**
     * Sets both dates to today, with the start at 00:00:00 and the end computed by
     * setEndDateAsEndOfDay. The channel label shows placeholder strings until setChannel runs.
     */
    fun onCreate() {
        Calendar.getInstance().apply {
            set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        }.let {
            setStartAndEndDate(it)
        }
        _channelLiveData.value = GuardianApplication.applicationContext().getString(R.string.device_without_args) to GuardianApplication.applicationContext().getString(R.string.title_channel)
        faceEventParams.filters = FaceEventFiltersModel()
    }

    fun setChannel(channel: ChannelPair) {
        deviceId = channel.deviceId
        faceEventParams.deviceId = channel.deviceId
        faceEventParams.channelIndex = channel.channelIndex

        // Falls back to placeholder strings when the device, its model or the channel name is
        // missing.
        VideoManager.getVideoDeviceByDeviceId(deviceId).let {
            val deviceName = it?.getVideoDeviceModel?.name ?: GuardianApplication.applicationContext().getString(R.string.device_without_args)
            val channelName = it?.getVideoDeviceModel?.channels?.get(channel.channelIndex)?.name ?: GuardianApplication.applicationContext().getString(R.string.title_channel)
            _channelLiveData.value = deviceName to channelName
        }
    }

    fun setStartDate(date: Calendar) {
        // setFaceEventStartDate stores the date in faceEventParams, and its return value is what
        // observers receive.
        _startDateLiveData.value = faceEventParams.setFaceEventStartDate(date)
    }

    private fun setStartAndEndDate(date: Calendar) {
        setStartDate(date)
        _endDateLiveData.value = faceEventParams.setEndDateAsEndOfDay(date)
    }

    fun setEndDate(date: Calendar) {
        _endDateLiveData.value = faceEventParams.setFaceEventEndDate(date)
    }

    /**
     * An error is posted without any request when no channel has been chosen.
     */
    fun searchEvents(activity: Activity) {
        if (deviceId.isBlank()) {
            _errorLiveData.value = R.string.channels_desc
            return
        } else {
            _loadingLiveData.value = true
            // Cancels the previous search and the previous image and video downloads, so their
            // results can't land after the new search's results.
            disposeAllDisposables()
        }

        // The operation is picked from advancedSearchType. Any error is turned into false, which
        // ends in the non-list branch and shows events_default_error.
        searchEventsDisposable = VideoManager.getVideoDeviceByDeviceId(deviceId)?.let {
            it.channelOperation(
                if (advancedSearchType == AdvancedSearchType.FACE_RECOGNITION)
                    ChannelOperation.GET_FACE_RECOGNITION_EVENTS
                else ChannelOperation.GET_FACE_DETECTION_EVENTS,
                faceEventParams = faceEventParams
            )
        }?.onErrorResumeNext { Single.just(false) }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                _loadingLiveData.value = false
                // Any result that isn't an ArrayList, including the false produced on error, is
                // treated as a failed search.
                val filteredResponse = if (it is ArrayList<*>) it as ArrayList<FaceEventInfo> else null
                if (filteredResponse != null) {
                    _eventsFoundSuccessLiveData.value = true
                    // Sorting newest first means the cap below drops the oldest events.
                    originalEventsList = filteredResponse.sortedByDescending {
                        it.eventTime.timeInMillis
                    }.toMutableList()
                    // Only the 200 most recent events are kept
                    originalEventsList = originalEventsList.subList(0, min(originalEventsList.size, 200))
                    _eventsFoundLiveData.value = originalEventsList
                    // Copies the list so that name filtering gets its own list instead of sharing
                    // the displayed one.
                    listEventsToFilterByName = originalEventsList.toMutableList()
                    filtersAfterSearch = FaceEventFiltersModel()
                    // Each event is paired with its index in originalEventsList, and
                    // updateEventLiveData reports that index back to the UI.
                    getImages(originalEventsList.mapIndexed { index: Int, faceEventInfo: FaceEventInfo -> index to faceEventInfo }, activity)
                    // Passes the size before the cap. For example, 350 events from the device
                    // trigger the limit dialog with 350 and the time of the 200th event.
                    checkIfNeedToDisplayLimitListSizeDialog(filteredResponse.size)
                } else _errorLiveData.value = R.string.events_default_error
                searchEventsDisposable?.dispose()
            }, {
                searchEventsDisposable?.dispose()
                _loadingLiveData.value = false
                _errorLiveData.value = R.string.events_default_error
            }) ?: run {
                _loadingLiveData.value = false
                _errorLiveData.value = R.string.events_default_error
                null
            }
    }

    /**
     * Shows the limit dialog only above 200 events. The last event in originalEventsList is the
     * oldest one kept.
     */
    private fun checkIfNeedToDisplayLimitListSizeDialog(qtyEventsFromDevice: Int) {
        if (qtyEventsFromDevice > 200) {
            _eventsLimitListSize.value = qtyEventsFromDevice to originalEventsList.last().eventTime
        }
    }

    private fun getImages(eventsList: List<Pair<Int, FaceEventInfo>>, activity: Activity) {
        showProgressBarDownloadingImages(true)
        // Disposes an earlier image batch so that two batches never update the same rows.
        downloadImagesDisposable?.dispose()

        // Only a weak reference to the activity is held. If the activity has been collected, the
        // event completes without downloading anything.
        val activityRef = WeakReference(activity)
        downloadImagesDisposable = Observable.fromIterable(eventsList)
            .flatMapCompletable { event -> activityRef.get()?.let { downloadAllImagesFromEvent(event, it) } ?: Completable.complete() }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                downloadImagesDisposable?.dispose()
                showProgressBarDownloadingImages(false)
            }, {
                Timber.tag(TAG).e(it)
                downloadImagesDisposable?.dispose()
            })
    }

    /**
     * Builds three local file names from the device id and the event's channel, with every colon
     * replaced by "#", and downloads the face, database and event images.
     */
    private fun downloadAllImagesFromEvent(event: Pair<Int, FaceEventInfo>, activity: Activity): Completable {
        val fileDirectory = FileManager.getEventImagePath()
        val fileDirectoryArgs = arrayOf(deviceId, event.second.channelIndex.toString())

        val faceImageFileName = FileManager.generateFileName(fileDirectoryArgs, ".jpg", true).replace(":", "#").replace(".jpg", "_databaseImage.jpg")
        val faceImageDst = fileDirectory + faceImageFileName
        val databaseImageFileName = FileManager.generateFileName(fileDirectoryArgs, ".jpg", true).replace(":", "#").replace(".jpg", "_faceImage.jpg")
        val databaseImageDst = fileDirectory + databaseImageFileName
        val eventImageFileName = FileManager.generateFileName(fileDirectoryArgs, ".jpg", true).replace(":", "#").replace(".jpg", "_eventImageName.jpg")
        val eventImageDst = fileDirectory + eventImageFileName

        // A null from downloadImage means there is no device or no operation. It becomes an index
        // paired with null, so the zip below still emits.
        val faceImageSingle = downloadImage(deviceId, event.first, event.second.faceImagePath, faceImageDst, fileDirectory, faceImageFileName) ?: Single.just(event.first to null)
        val databaseImageSingle = downloadImage(deviceId, event.first, event.second.databaseImagePath, databaseImageDst, fileDirectory, databaseImageFileName) ?: Single.just(event.first to null)
        val eventImageSingle = downloadImage(deviceId, event.first, event.second.eventImagePath, eventImageDst, fileDirectory, eventImageFileName) ?: Single.just(event.first to null)

        // zip waits for all three images. The FaceEventInfo object is changed in place, so every
        // list holding this same object sees the images.
        return Single.zip(faceImageSingle, databaseImageSingle, eventImageSingle) { t1, t2, t3 ->
            event.second.apply {
                faceImage = t1.second?.compress(EVENTS_IMAGE_SIZE_RATIO, EVENTS_IMAGE_COMPRESS_QUALITY)
                databaseImage = t2.second?.compress(EVENTS_IMAGE_SIZE_RATIO, EVENTS_IMAGE_COMPRESS_QUALITY)
                eventImage = t3.second?.compress(EVENTS_IMAGE_SIZE_RATIO, EVENTS_IMAGE_COMPRESS_QUALITY)
            }

            // LiveData values must be set on the main thread, and this callback runs on a
            // background scheduler.
            AndroidSchedulers.mainThread().scheduleDirect { _updateEventLiveData.value = event }

            return@zip event
        }.ignoreElement()
    }

    /**
     * Returns index paired with null when the local file can't be created. It returns null only
     * when there is no device or channelOperation yields null.
     */
    private fun downloadImage(deviceId: String, index: Int, src: String, dst: String, imagePath: String, imageFileName: String): Single<out Pair<Int, Bitmap?>>? = if (FileManager.createFile(imagePath, imageFileName)) {
        VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
            ChannelOperation.DOWNLOAD_REMOTE_FILE,
            localFile = dst,
            remoteFile = src
        )?.subscribeOn(Schedulers.computation())?.retry(2)
            ?.flatMap {
                // The local file is deleted after a successful download. A result that isn't a
                // Bitmap gives a null image.
                val fileDeleteSuccess = FileManager.deleteFile(imagePath, imageFileName)
                Timber.tag(TAG).e("Delete File on Success $imageFileName - Deleted? $fileDeleteSuccess")
                Single.just(index to (it as? Bitmap))
            }?.doOnError {
                val fileDeleteSuccess = File(imagePath, imageFileName).delete()
                Timber.tag(TAG).e("Delete File on Error $imageFileName - Deleted? $fileDeleteSuccess")
                Timber.tag(TAG).e("Image Error: Index#$index")
            }?.onErrorResumeNext { Single.just(index to null) }
    } else {
        Single.just(index to null)
    }

    private fun showProgressBarDownloadingImages(mustShow: Boolean) {
        _progressBarDownloadingImages.value = mustShow
    }

    private fun disposeAllDisposables() {
        searchEventsDisposable?.dispose()
        downloadImagesDisposable?.dispose()
        downloadVideoDisposable?.dispose()
    }

    /**
     * From Android Q onward the callback runs at once. On older versions the UI must ask for
     * WRITE_EXTERNAL_STORAGE and then run the callback itself.
     */
    fun checkStoragePermission(callback: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback()
        } else {
            _requestPermissionLiveData.value = Manifest.permission.WRITE_EXTERNAL_STORAGE to callback
        }
    }

    /**
     * Requests a clip from startTime - 5000 to startTime + 25000. For example, a startTime of
     * 100000 gives the range 95000 to 125000.
     */
    fun downloadOrShareVideo(channelIndex: Int, startTime: Long, needToSave: Boolean) {
        _loadingLiveData.value = true

        val errorCallback = {
            _errorLiveData.value = R.string.error_on_download
            _loadingLiveData.value = false
        }

        // A null path from createFileForDownload skips the download and reports the error straight
        // away.
        FileManager.createFileForDownload(deviceId, channelIndex, needToSave)?.let { filePath ->
            val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)
            val channel = videoDevice?.getChannelByIndex(channelIndex)

            if (videoDevice == null || channel == null) {
                errorCallback()
                return
            }
            downloadVideoDisposable?.dispose()
            downloadVideoDisposable = videoDevice.channelOperation(
                ChannelOperation.DOWNLOAD_BY_DATA_TYPE,
                channelIndex = channelIndex,
                startTime = startTime - 5000L,
                endTime = startTime + 25000L,
                needToSave = needToSave,
                saveFileName = filePath
            ).flatMap {
                // When needToSave is true the file goes through saveMp4File; otherwise the
                // downloaded path is passed on unchanged.
                val downloadedPath = it as String
                if (needToSave) {
                    FileManager.saveMp4File(downloadedPath, channel, GuardianApplication.applicationContext())
                } else Single.just(downloadedPath)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ savedMp4Path ->
                    downloadVideoDisposable?.dispose()
                    _loadingLiveData.value = false
                    // A Uri shows the saved snackbar and a String opens sharing. Any other type
                    // only hides the loading state.
                    when (savedMp4Path) {
                        is Uri -> {
                            _showSnackbarLiveEvent.value = R.string.event_video_saved to savedMp4Path
                        }
                        is String -> {
                            _showShareLiveEvent.value = savedMp4Path
                        }
                    }
                }, {
                    downloadVideoDisposable?.dispose()
                    Timber.tag(TAG).e(it)
                    errorCallback()
                })
        } ?: errorCallback()
    }

    fun applyFiltersAfterSearch() {
        // The event's value must be non-null, and a null filter accepts any non-null value. For
        // example, if the event's gender is null, the event is rejected even when no gender filter
        // is set.
        fun <T> checkParameter(eventParameter: T?, filterParameter: T?) =
            eventParameter != null && (filterParameter?.let { eventParameter == filterParameter } ?: true)

        // Similarity counts only in face recognition mode. There, an event with no similarity is
        // excluded, and a null threshold accepts every other event.
        fun checkFacialSimilarity(event: FaceEventInfo) =
            if (advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
                event.filters.similarity?.let { similarity ->
                    filtersAfterSearch.similarity?.let { similarity >= it } ?: true
                } ?: false
            } else true

        // Always starts from originalEventsList, so each call replaces earlier attribute filtering
        // instead of stacking on it.
        afterSearchEventsList = originalEventsList.filterTo(ArrayList()) {
            checkParameter(it.filters.gender, filtersAfterSearch.gender) &&
                    checkParameter(it.filters.age, filtersAfterSearch.age) &&
                    checkParameter(it.filters.beard, filtersAfterSearch.beard) &&
                    checkParameter(it.filters.glasses, filtersAfterSearch.glasses) &&
                    checkParameter(it.filters.mask, filtersAfterSearch.mask) &&
                    checkFacialSimilarity(it)
        }

        _eventsFoundLiveData.value = afterSearchEventsList
        listEventsToFilterByName = afterSearchEventsList.toMutableList()
    }

    /**
     * Also true when the similarity threshold is above the search's threshold, or above 80 when
     * the search set none. For example, 85 against an unset search threshold gives 85 > 80, which
     * is true.
     */
    fun filterAfterSearchApplied() = (filtersAfterSearch.similarity?.let {
        filtersAfterSearch.isSomeFilterApplied() || it > (faceEventParams.filters?.similarity ?: 80)
    } ?: filtersAfterSearch.isSomeFilterApplied())

    fun searchByName(name: CharSequence) {
        // Matching is a case-insensitive substring match after accent removal, so an empty name
        // matches every event in listEventsToFilterByName.
        val normalizedName = name.toString().removeAccents()

        _eventsFoundLiveData.value = listEventsToFilterByName.filterTo(ArrayList()) {
            it.personName.removeAccents().contains(normalizedName, true)
        }
    }

    /**
     * Stops every request and drops all image references. originalEventsList keeps its events, but
     * the other two lists are emptied.
     */
    fun clearList() {
        disposeAllDisposables()

        // Each lateinit list is checked first, because clearList can run before any search has set
        // it.
        if (::originalEventsList.isInitialized) {
            originalEventsList.forEach {
                it.faceImage = null
                it.databaseImage = null
                it.eventImage = null
            }
        }

        if (::afterSearchEventsList.isInitialized) {
            afterSearchEventsList.apply {
                forEach {
                    it.faceImage = null
                    it.databaseImage = null
                    it.eventImage = null
                }
                clear()
            }
        }

        if (::listEventsToFilterByName.isInitialized) {
            listEventsToFilterByName.apply {
                forEach {
                    it.faceImage = null
                    it.databaseImage = null
                    it.eventImage = null
                }
                clear()
            }
        }
    }
}
