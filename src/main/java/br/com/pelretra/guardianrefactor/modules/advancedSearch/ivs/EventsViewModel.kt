/*
 * Drives an event search screen for one device channel. The setters fill a shared EventParams with
 * channel, start and end times, event type and filter, and searchEvents picks one of three RxJava
 * pipelines that query the device through VideoManager. Each pipeline sorts the results newest
 * first, publishes them as LiveData and, for two of the three, fetches thumbnails that come back
 * one by one, tagged with their list position. Starting a search cancels every running job,
 * including image and video downloads. A separate path downloads a short clip to save or share it.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.extensions.compress
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.EventInfo
import br.com.pelretra.guardianrefactor.video.models.EventParams
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.EventFilter
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.util.Calendar

import kotlin.math.min

import timber.log.Timber

class EventsViewModel : ViewModel() {

    companion object {
        const val TAG = "IVS_EVENTS_VM"

        /**
         * Passed with the size ratio below to the compress extension for each downloaded thumbnail
         * before the thumbnail is published.
         */
        const val EVENTS_IMAGE_COMPRESS_QUALITY = 80
        const val EVENTS_IMAGE_SIZE_RATIO = 0.5
    }

    /**
     * Each running job is kept so that a later run, onCleared or clearList can cancel it through
     * disposeAllDisposables.
     */
    private var downloadImagesDisposable: Disposable? = null
    private var downloadVideoDisposable: Disposable? = null
    private var searchEventsDisposable: Disposable? = null

    /**
     * Stays blank until setChannel runs, and searchEvents refuses to search while it is blank.
     */
    var deviceId = ""

    /**
     * Every setter writes into this single instance, and the search methods read it when they
     * build their requests.
     */
    private var eventParams: EventParams = EventParams()

    private val _channelLiveData = MutableLiveData<Pair<String, String>>()

    private val _startDateLiveData = MutableLiveData<Calendar>()

    private val _endDateLiveData = MutableLiveData<Calendar>()

    private val _loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Carries the permission to request together with the callback given to
     * checkStoragePermission.
     */
    private val _requestPermissionLiveData = MutableLiveData<Pair<String, () -> Unit>>()

    private val _errorLiveData = MutableLiveData<Int>()

    /**
     * Each pair holds a channel name and an event. The position of an event in this list is the
     * index later sent through updateEventLiveData.
     */
    private val _eventsFoundLiveData = MutableLiveData<List<Pair<String, EventInfo>>>()

    private val _eventsFoundSuccessLiveData = MutableLiveData<Boolean>()

    private val _showShareLiveEvent = SingleLiveEvent<String>()

    private val _showSnackbarLiveEvent = SingleLiveEvent<Pair<Int, Uri>>()

    /**
     * The index into the published event list, with the compressed thumbnail or null when none
     * could be fetched.
     */
    private val _updateEventLiveData = MutableLiveData<Pair<Int, Bitmap?>>()

    /**
     * The total number of events the device returned, with the start time of the oldest event
     * shown. Emitted only when the total is over 200.
     */
    private val _eventsLimitLiveData = MutableLiveData<Pair<Int, Calendar>>()

    private val _progressBarDownloadingImagesLiveData = MutableLiveData<Boolean>()

    private val recordedDays = HashMap<ChannelPair, Pair<MutableSet<HighlightDatesModel>, MutableSet<Int>>>()

    var channelLiveData: LiveData<Pair<String, String>> = _channelLiveData

    var startDateLiveData: LiveData<Calendar> = _startDateLiveData

    var endDateLiveData: LiveData<Calendar> = _endDateLiveData

    var loadingLiveData: LiveData<Boolean> = _loadingLiveData

    var requestPermissionLiveData: LiveData<Pair<String, () -> Unit>> = _requestPermissionLiveData

    var errorLiveData: LiveData<Int> = _errorLiveData

    var eventsFoundLiveData: LiveData<List<Pair<String, EventInfo>>> = _eventsFoundLiveData

    var eventsFoundSuccessLiveData: LiveData<Boolean> = _eventsFoundSuccessLiveData

    var showShareLiveEvent: LiveData<String> = _showShareLiveEvent

    var showSnackbarLiveEvent: LiveData<Pair<Int, Uri>> = _showSnackbarLiveEvent

    var updateEventLiveData: LiveData<Pair<Int, Bitmap?>> = _updateEventLiveData

    var eventsLimitLiveData: LiveData<Pair<Int, Calendar>> = _eventsLimitLiveData

    var progressBarDownloadingImagesLiveData: LiveData<Boolean> = _progressBarDownloadingImagesLiveData

    var bookmarkIdList = ArrayList<Int>()
    /**
     * Falls back to 0 when no device matches deviceId.
     */
    val getDeviceTimeDiff: Long
        get() {
            return VideoManager.getVideoDeviceByDeviceId(deviceId)?.getTimeDifference ?: 0L
        }

    override fun onCleared() {
        super.onCleared()
        // Cancels any search, image download or video download still running when the view model
        // goes away.
        disposeAllDisposables()
    }

    fun onCreate() {
        // Builds today at 00:00:00. setStartAndEndDate then derives an end of 23:59:59 on the same
        // day, so the default range is the whole current day.
        Calendar.getInstance().apply {
            set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE), 0, 0, 0)
            setStartAndEndDate(this)
        }

        // Placeholder labels shown until setChannel supplies real names.
        _channelLiveData.value = Pair(
            GuardianApplication.applicationContext().getString(R.string.device_without_args),
            GuardianApplication.applicationContext().getString(R.string.title_channel)
        )
    }

    /**
     * The device id is stored both here and in eventParams, because the searches read the first
     * and the device request reads the second. Each name falls back to its placeholder string when
     * the device or the channel is not found.
     */
    fun setChannel(channel: ChannelPair) {
        deviceId = channel.deviceId

        eventParams.apply {
            deviceId = channel.deviceId
            channelIndex = channel.channelIndex
        }

        val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)

        val deviceName = videoDevice?.getName ?: GuardianApplication.applicationContext().getString(R.string.device_without_args)

        val channelName = videoDevice?.getChannels?.get(channel.channelIndex)?.name
            ?: GuardianApplication.applicationContext().getString(R.string.title_channel)

        _channelLiveData.value = Pair(deviceName, channelName)
    }

    /**
     * setStartDate changes the Calendar it is given, so the end time is built as a separate
     * Calendar from the same year, month and day, set to 23:59:59.
     */
    private fun setStartAndEndDate(date: Calendar) {
        setStartDate(date)

        Calendar.getInstance().apply {
            set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 23, 59, 59)
            setEndDate(this)
        }
    }

    /**
     * Changes the caller's Calendar in place and stores that same object. Only the seconds are
     * reset, so 14:37:22 becomes 14:37:00 and the whole starting minute is included.
     */
    fun setStartDate(date: Calendar) {
        date.apply {
            set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE), get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), 0)
        }

        eventParams.startTime = date
        _startDateLiveData.value = date
    }

    /**
     * Seconds are forced to 59, so 14:37:22 becomes 14:37:59 and the whole ending minute is
     * included.
     */
    fun setEndDate(date: Calendar) {
        date.apply {
            set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE), get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), 59)
        }

        eventParams.endTime = date
        _endDateLiveData.value = date
    }

    fun setEventType(type: EventTypeIvs) {
        eventParams.type = type
    }

    fun setEventFilter(filter: EventFilter) {
        // This combined choice is stored as null, so the request carries no filter at all.
        if (filter == EventFilter.PEOPLE_AND_VEHICLE) {
            eventParams.filter = null
        } else {
            eventParams.filter = filter
        }
    }

    fun searchEvents() {
        if (deviceId.isBlank()) {
            _errorLiveData.value = R.string.channels_desc
            return
        }

        // ALL_EVENTS and SMART_DETECTION have their own paths. Every other value, including null,
        // goes to searchIvsEvents, which reports an error for null.
        when (eventParams.type) {
            EventTypeIvs.ALL_EVENTS -> searchAllEvents()
            EventTypeIvs.SMART_DETECTION -> searchSmdEvents()
            else -> searchIvsEvents()
        }
    }

    /**
     * Runs all five sources at once. The channel name is looked up from the first event's
     * channelIndex and used as the label for every event.
     */
    private fun searchAllEvents() {
        _loadingLiveData.value = true

        // Cancels any previous search, image batch or video download so that late results cannot
        // overwrite this search.
        disposeAllDisposables()

        searchEventsDisposable = getAllEvents()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ eventsReturned ->
                _loadingLiveData.value = false

                if (eventsReturned.isEmpty()) {
                    _errorLiveData.value = R.string.no_event_found
                    return@subscribe
                }

                val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)

                val channelName = videoDevice?.getChannels?.first {
                    it.index == eventsReturned.first().channelIndex
                }?.name ?: ""

                _eventsFoundSuccessLiveData.value = true

                val sortedList = eventsReturned.sortedByDescending {
                    it.startTime.timeInMillis
                }

                // Keeps the 200 newest events. For example, 350 returned events show 200, and the
                // limit dialog then receives 350.
                val limitedList = sortedList.subList(0, min(sortedList.size, 200))

                _eventsFoundLiveData.value = limitedList.map {
                    Pair(channelName, it)
                }

                // The index is the event's position in the published list, so each thumbnail can
                // be matched to its row.
                getImages(limitedList.mapIndexed { index, eventInfo ->
                    Pair(index, eventInfo)
                })

                // Gets the count from before the cap, so the dialog can report how many events
                // were left out.
                checkIfNeedToDisplayLimitListSizeDialog(eventsReturned.size)

                searchEventsDisposable?.dispose()
            }, {
                searchEventsDisposable?.dispose()
                _loadingLiveData.value = false
                _errorLiveData.value = R.string.no_event_found
            })
    }

    /**
     * Requires the device for deviceId to be found, because each source is asserted non-null. zip
     * emits once all five sources have emitted. Each source turns its errors into values, so one
     * failing source does not fail the combined result.
     */
    private fun getAllEvents(): Single<List<EventInfo>> {
        return Single.zip(
            getSmdEvents()!!,
            getIvsEvents(EventTypeIvs.CROSS_LINE)!!,
            getIvsEvents(EventTypeIvs.CROSS_REGION)!!,
            getIvsEvents(EventTypeIvs.OBJECT_LEFT)!!,
            getIvsEvents(EventTypeIvs.OBJECT_TAKEN)!!,
            { smdEvents, lineEvents, regionEvents, leftEvents, takenEvents ->
                val listReturn = ArrayList<EventInfo>()

                // Only ArrayList results are merged, and Throwables emitted in place of errors are
                // skipped. If the line-crossing query fails, the events from the other four
                // sources are still shown.
                listOf(smdEvents, lineEvents, regionEvents, leftEvents, takenEvents).forEach { result ->
                    (result as? ArrayList<EventInfo>)?.let {
                        listReturn.addAll(it)
                    }
                }

                listReturn
            }
        )
    }

    /**
     * Unlike the other two paths, this one shows every returned event with no cap, downloads no
     * thumbnails and never triggers the limit dialog.
     */
    private fun searchSmdEvents() {
        _loadingLiveData.value = true

        disposeAllDisposables()

        searchEventsDisposable = getSmdEvents()?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                _loadingLiveData.value = false

                (it as? ArrayList<EventInfo>)?.let { events ->
                    if (events.isEmpty()) {
                        _errorLiveData.value = R.string.no_event_found
                        return@subscribe
                    }

                    val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)

                    val channelName = videoDevice?.getChannels?.first { channel ->
                        channel.index == events.first().channelIndex
                    }?.name ?: ""

                    _eventsFoundSuccessLiveData.value = true

                    val sortedList = events.sortedByDescending { event ->
                        event.startTime.timeInMillis
                    }

                    _eventsFoundLiveData.value = sortedList.map { event ->
                        Pair(channelName, event)
                    }
                } ?: run {
                    _errorLiveData.value = R.string.events_default_error
                }

                searchEventsDisposable?.dispose()
            }, {
                searchEventsDisposable?.dispose()
                _loadingLiveData.value = false
                _errorLiveData.value = R.string.events_default_error
            })
    }

    // Errors are emitted as values so that a failing source does not fail the whole search
    private fun getSmdEvents(): Single<Any>? {
        // Returns null when no device matches deviceId. Unlike getIvsEvents, it sends the shared
        // eventParams itself rather than a copy.
        return VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
            operation = ChannelOperation.GET_SMD_EVENTS,
            eventParams = eventParams
        )?.onErrorResumeNext { Single.just(it) }
    }

    private fun searchIvsEvents() {
        _loadingLiveData.value = true

        disposeAllDisposables()

        val type = eventParams.type

        // A null type reaches this method because searchEvents sends every value other than the
        // two special types here.
        if (type == null) {
            _errorLiveData.value = R.string.events_default_error
            return
        }

        // Follows the same steps as searchAllEvents, including the 200-event cap, thumbnail
        // loading and limit dialog, but queries a single IVS type.
        searchEventsDisposable = getIvsEvents(type)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                _loadingLiveData.value = false

                (it as? ArrayList<EventInfo>)?.let { events ->
                    if (events.isEmpty()) {
                        _errorLiveData.value = R.string.no_event_found
                        return@subscribe
                    }

                    val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)

                    val channelName = videoDevice?.getChannels?.first { channel ->
                        channel.index == events.first().channelIndex
                    }?.name ?: ""

                    _eventsFoundSuccessLiveData.value = true

                    val sortedList = events.sortedByDescending { event ->
                        event.startTime.timeInMillis
                    }

                    val limitedList = sortedList.subList(0, min(sortedList.size, 200))

                    _eventsFoundLiveData.value = limitedList.map { event ->
                        Pair(channelName, event)
                    }

                    getImages(limitedList.mapIndexed { index, eventInfo ->
                        Pair(index, eventInfo)
                    })

                    checkIfNeedToDisplayLimitListSizeDialog(events.size)
                } ?: run {
                    _errorLiveData.value = R.string.events_default_error
                }

                searchEventsDisposable?.dispose()
            }, {
                searchEventsDisposable?.dispose()
                _loadingLiveData.value = false
                _errorLiveData.value = R.string.events_default_error
            })
    }

    private fun getIvsEvents(eventType: EventTypeIvs): Single<Any>? {
        // Works on a copy so that getAllEvents can set each of the four IVS types in turn without
        // changing the type the user picked.
        val params = eventParams.copy()
        params.type = eventType

        return VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
            operation = ChannelOperation.GET_IVS_EVENTS,
            eventParams = params
        )?.onErrorResumeNext { Single.just(it) }
    }

    /**
     * The last item of the published list is the oldest one shown, because the list is sorted
     * newest first. Its start time tells the user where the shown events stop.
     */
    private fun checkIfNeedToDisplayLimitListSizeDialog(qtyEventsFromDevice: Int) {
        if (qtyEventsFromDevice > 200) {
            _eventsLimitLiveData.value = _eventsFoundLiveData.value?.last()?.second?.let {
                Pair(qtyEventsFromDevice, it.startTime)
            }
        }
    }

    /**
     * flatMap runs the downloads at the same time and results can arrive in any order, so each
     * bitmap travels with the index of its event. The progress bar is hidden when the whole batch
     * completes.
     */
    private fun getImages(events: List<Pair<Int, EventInfo>>) {
        showProgressBarDownloadingImages(true)

        // Stops the previous batch so its bitmaps cannot be applied to rows of the new list.
        downloadImagesDisposable?.dispose()

        downloadImagesDisposable = Observable.fromIterable(events)
            .flatMap {
                val dstPath = FileManager.getEventImagePath()

                // The file name is built from the device id and channel index, and each ':' is
                // replaced by '#'.
                val fileName = FileManager.generateFileName(
                    arrayOf(deviceId, it.second.channelIndex.toString()), ".jpg", true
                ).replace(":", "#")
                val fileDst = dstPath + fileName

                // An event with an empty or null imagePath sends a null bitmap right away instead
                // of making a request.
                it.second.imagePath?.let { imagePath ->
                    if (imagePath.isEmpty()) {
                        return@flatMap Observable.just(Pair(it.first, null))
                    }

                    // Requires the device to be found, because the Single from downloadImage is
                    // asserted non-null.
                    return@flatMap Observable.fromSingle(downloadImage(deviceId, it.first, imagePath, fileDst, dstPath, fileName)!!)
                }

                return@flatMap Observable.just(Pair<Int, Bitmap?>(it.first, null))
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Compression runs here on the main thread, because this callback comes after
                    // observeOn.
                    _updateEventLiveData.value = Pair(
                        it.first,
                        it.second?.compress(EVENTS_IMAGE_SIZE_RATIO, EVENTS_IMAGE_COMPRESS_QUALITY)
                    )
                },
                {
                    Timber.tag(TAG).e(it)

                    downloadImagesDisposable?.dispose()
                },
                {
                    showProgressBarDownloadingImages(false)

                    downloadImagesDisposable?.dispose()
                })
    }

    /**
     * Downloads one remote image into a temporary local file and always turns the outcome into a
     * value, so one failed image never ends the batch. Returns null when no device matches
     * deviceId.
     */
    private fun downloadImage(
        deviceId: String,
        eventIndex: Int,
        imagePath: String,
        fileDst: String,
        path: String,
        fileName: String
    ): Single<out Pair<Int, Bitmap?>>? {
        // If the local file cannot be created, the event gets a null bitmap and no download is
        // tried.
        if (!FileManager.createFile(path, fileName)) {
            return Single.just(Pair(eventIndex, null))
        }

        return VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
            ChannelOperation.DOWNLOAD_REMOTE_FILE,
            localFile = fileDst,
            remoteFile = imagePath
        )?.subscribeOn(Schedulers.computation())
            ?.retry(2)
            ?.flatMap {
                // After the device operation succeeds, the temporary file is deleted and the
                // result is kept only if it is a Bitmap.
                val deletedFile = FileManager.deleteFile(path, fileName)

                Timber.tag(TAG).e("Delete File on Success $fileName - Deleted? $deletedFile")
                Single.just(Pair(eventIndex, it as? Bitmap))
            }?.doOnError {
                // On final failure the temporary file is also removed before a null bitmap is
                // emitted for this index.
                val deletedFileError = File(path, fileName).delete()

                Timber.tag(TAG).e("Delete File on Error $fileName - Deleted? $deletedFileError")
                Timber.tag(TAG).e("Image Error: Index#$eventIndex")
            }?.onErrorResumeNext {
                Single.just(Pair(eventIndex, null))
            }
    }

    private fun showProgressBarDownloadingImages(show: Boolean) {
        _progressBarDownloadingImagesLiveData.value = show
    }

    /**
     * From API 29 (Q) on, the callback runs right away. On older versions the UI is asked for
     * WRITE_EXTERNAL_STORAGE along with the callback.
     */
    fun checkStoragePermission(callback: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.invoke()
        } else {
            _requestPermissionLiveData.value = Pair(Manifest.permission.WRITE_EXTERNAL_STORAGE, callback)
        }
    }

    /**
     * Requests a window of 30 * 1000 past startTime. For a startTime of 1,000,000 the end time is
     * 1,030,000. With needToSave the file is saved through FileManager and a Uri leads to a
     * snackbar. Otherwise the String URL is sent to the share event.
     */
    fun downloadOrShareVideo(channelIndex: Int, startTime: Long, needToSave: Boolean) {
        _loadingLiveData.value = true

        val onVideoDownloadFailure: () -> Unit = {
            _errorLiveData.value = R.string.error_on_download
            _loadingLiveData.value = false
        }

        // Reports the download error at once when no destination file can be created.
        val dstFile = FileManager.createFileForDownload(deviceId, channelIndex, needToSave) ?: return onVideoDownloadFailure()

        val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)

        val channel = videoDevice?.getChannelByIndex(channelIndex)

        if (videoDevice == null || channel == null) {
            onVideoDownloadFailure.invoke()
            return
        }

        // Only one video download is tracked, so a new request cancels the previous one.
        downloadVideoDisposable?.dispose()

        val downloadAndSaveVideo = videoDevice.channelOperation(
            operation = ChannelOperation.DOWNLOAD_BY_DATA_TYPE,
            channelIndex = channelIndex,
            startTime = startTime,
            endTime = startTime + 30L * 1_000L,
            needToSave = needToSave,
            saveFileName = dstFile
        ).flatMap {
            // A result that is not a String throws inside flatMap, and Rx sends that to the error
            // branch below.
            val url = it as String
            if (needToSave) FileManager.saveMp4File(url, channel, GuardianApplication.applicationContext())
            else Single.just(url)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        downloadVideoDisposable = downloadAndSaveVideo.subscribe(
            { savedVideo ->
                downloadVideoDisposable?.dispose()

                _loadingLiveData.value = false

                // A result that is neither a Uri nor a String only clears the loading state.
                when (savedVideo) {
                    is Uri -> {
                        _showSnackbarLiveEvent.value = Pair(R.string.event_video_saved, savedVideo)
                    }
                    is String -> {
                        _showShareLiveEvent.value = savedVideo
                    }
                }
            },
            {
                downloadVideoDisposable?.dispose()

                Timber.tag(TAG).e(it)

                _loadingLiveData.value = false
                _errorLiveData.value = R.string.error_on_download
            })
    }

    /**
     * Called before every search and by clearList. A new search therefore also stops a video
     * download that is still running.
     */
    private fun disposeAllDisposables() {
        searchEventsDisposable?.dispose()
        downloadImagesDisposable?.dispose()
        downloadVideoDisposable?.dispose()
    }

    /**
     * Drops the bitmaps held by the events currently shown, but leaves the list itself published.
     */
    fun clearList() {
        disposeAllDisposables()

        eventsFoundLiveData.value?.forEach {
            it.second.image = null
        }
    }
}
