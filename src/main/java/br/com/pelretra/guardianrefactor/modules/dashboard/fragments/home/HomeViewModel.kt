/*
 * Keeps the dashboard home list as (id, HomeItemType) pairs built from AlarmManager,
 * BookmarkManager and VideoManager, and turns user actions into RxJava work on devices and backend
 * repositories. Each action runs its I/O on Schedulers.io(), delivers results on the main thread,
 * and reports through LiveData fields: busy flags, message and error string ids, and per-item
 * update events that tell the screen which entry to add, edit or delete. itemsList, playingChannel
 * and the Disposable fields are the shared state. setupInitialState or loadResources must fill
 * itemsList before getDevicesList returns anything. The Disposable fields allow one request per
 * kind, and onCleared disposes every one of them.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice.AlarmOperation
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.amt.sdk.models.PanicState
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmZonesException
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.events.EventsManager
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums.ResourcesFetchState
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.enums.UpdateOperation
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.AlarmDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.BookmarkItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.EletricfierDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.HomeDeviceItem
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.IgnoreBypassInfo
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.VideoDeviceItem
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.extensions.isNetSDKErrorNotAuthorized
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.models.BookmarkRequest
import br.com.pelretra.guardianrefactor.utils.network.models.GroupLinkRequest
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.AuthenticationApiRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.ChannelStream
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.PicturesUpdatedData
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class HomeViewModel : ViewModel() {

    /**
     * Set from outside and only read in stopChannel, where it is sent as the second value of the
     * thumbnail update pair.
     */
    var isFromBookmark: Boolean = false

    /**
     * Pair of alarm id and the operation in progress; a null second value means the activation for
     * that id has ended, whether it worked or failed.
     */
    private val _processingActivationLiveData = SingleLiveEvent<Pair<Int, AlarmOperation?>>()
    /**
     * Pair of alarm id and panic state; the state is set while the request runs and reset to IDLE
     * when it ends, whether it worked or failed.
     */
    private val _panicActivationLiveData = SingleLiveEvent<Pair<Int, PanicState>>()
    private val _loadingLiveData = MutableLiveData(false)
    private val _messageLiveData = SingleLiveEvent<Int>()
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _showBypassDialogLiveData = SingleLiveEvent<IgnoreBypassInfo>()
    private val _loadDevicesStateLiveData = SingleLiveEvent<ResourcesFetchState>()
    /**
     * Pair of alarm id and a flag that is true while a name sync runs for that alarm.
     */
    private val _syncNamesLiveData = SingleLiveEvent<Pair<Int, Boolean>>()
    private val _syncThumbnailsLiveData = SingleLiveEvent<Pair<Int, Boolean>>()

    /**
     * Carries id, item type and operation so the screen can change one entry without rebuilding
     * the whole list.
     */
    private val _onItemUpdateLiveEvent = SingleLiveEvent<Triple<Int, HomeItemType, UpdateOperation>>()
    private val _onThumbnailUpdatedLivedata = SingleLiveEvent<Pair<PicturesUpdatedData, Boolean?>>()

    /**
     * Plain MutableLiveData rather than an event, so it keeps the last snapshot set given by
     * updateSnapshots.
     */
    private val _updateThumbnailLivedata = MutableLiveData<Set<Int>>()

    private val _onDetectMultiboxLiveData = SingleLiveEvent<Pair<Int, Boolean>>()

    /**
     * Guards onDetectMultiboxPressed so only one multibox search runs at a time; it is reset in
     * both the success and error handlers.
     */
    private var isSearchingMultibox = false

    val processingActivationLiveData: LiveData<Pair<Int, AlarmOperation?>>
        get() = _processingActivationLiveData
    val panicActivationLiveData: LiveData<Pair<Int, PanicState>>
        get() = _panicActivationLiveData
    val loadingLiveData: LiveData<Boolean>
        get() = _loadingLiveData
    val messageLiveData: LiveData<Int>
        get() = _messageLiveData
    val errorMessageLiveData: LiveData<Int>
        get() = _errorMessageLiveData
    val showBypassDialogLiveData: LiveData<IgnoreBypassInfo>
        get() = _showBypassDialogLiveData
    val loadDevicesStateLiveData: LiveData<ResourcesFetchState> get() = _loadDevicesStateLiveData
    val syncNamesLiveData: LiveData<Pair<Int, Boolean>>
        get() = _syncNamesLiveData
    val syncThumbnailsLiveData: LiveData<Pair<Int, Boolean>>
        get() = _syncThumbnailsLiveData
    val onItemUpdateLiveEvent: LiveData<Triple<Int, HomeItemType, UpdateOperation>>
        get() = _onItemUpdateLiveEvent
    val onThumbnailUpdatedLivedata: LiveData<Pair<PicturesUpdatedData, Boolean?>>
        get() = _onThumbnailUpdatedLivedata
    val updateThumbnailLivedata: LiveData<Set<Int>> get() = _updateThumbnailLivedata
    val onDetectMultiboxLiveData: LiveData<Pair<Int, Boolean>>
        get() = _onDetectMultiboxLiveData

    private val bookmarkRepository = BookmarkRepository()
    private val groupsRepository = GroupsRepository()
    /**
     * These three repositories are built on first use, while the bookmark and group repositories
     * are built with the view model.
     */
    private val authenticationApiRepository by lazy { AuthenticationApiRepository() }
    private val alarmDeviceRepository by lazy { AlarmDeviceRepository() }
    private val videoDeviceRepository by lazy { VideoDeviceRepository() }

    private var placesDisposable: Disposable? = null
    private var bookmarkDisposable: Disposable? = null
    private var syncNamesDisposable: Disposable? = null
    private var deleteDeviceDisposable: Disposable? = null
    private var resourcesDisposable: Disposable? = null
    private var createPlaceDisposable: Disposable? = null
    private var syncSnapshotsDisposable: Disposable? = null
    private var groupDisposable: Disposable? = null
    private var updatePgmDisposable: Disposable? = null
    private var detectMultiboxDisposable: Disposable? = null

    /**
     * Every alarm command joins this composite, so onCleared cancels them all; commands for
     * different alarms can run side by side.
     */
    private var alarmDisposables = CompositeDisposable()
    /**
     * Holds the play, stop and picture subscriptions of the player; setPlayingChannel clears it
     * before each switch.
     */
    private var videoDisposables = CompositeDisposable()
    /**
     * The channel that is playing, with its surface and a callback that receives PlayerState
     * changes; null when nothing plays.
     */
    private var playingChannel: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>? = null
    /**
     * Ids are only unique within a type, so every lookup and removal matches on both id and type,
     * as in deleteAlarmDevice.
     */
    private val itemsList = mutableListOf<Pair<Int, HomeItemType>>()

    /**
     * True only after initDashboardItemList has set LOADED; LOADING or FAILED_TO_LOAD give false.
     */
    val hasAlreadyLoadedResources
        get() = _loadDevicesStateLiveData.value == ResourcesFetchState.LOADED

    /**
     * Delegates to HomeItemType.isDeviceType for each entry in itemsList.
     */
    val hasDevices
        get() = itemsList.any { it.second.isDeviceType() }

    /**
     * Clearing first drops any play, stop or pending picture work of the old channel. Then a STOP
     * is sent for the old channel and a PLAY for the new one. Passing null therefore only stops.
     */
    private fun setPlayingChannel(value: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>?) {
        videoDisposables.clear()

        playingChannel?.let {
            stopChannel(it)
        }
        value?.let {
            playChannel(it)
        }

        // Assigned last, so stopChannel above still sees the old triple and a failed play does not
        // reset it.
        playingChannel = value
    }

    override fun onCleared() {
        alarmDisposables.clear()
        videoDisposables.clear()
        bookmarkDisposable?.dispose()
        syncNamesDisposable?.dispose()
        deleteDeviceDisposable?.dispose()
        placesDisposable?.dispose()
        resourcesDisposable?.dispose()
        createPlaceDisposable?.dispose()
        syncSnapshotsDisposable?.dispose()
        groupDisposable?.dispose()
        updatePgmDisposable?.dispose()
        detectMultiboxDisposable?.dispose()

        super.onCleared()
    }

    /**
     * The three place and resource subscriptions are disposed first, so a second call cancels a
     * fetch still in flight.
     */
    fun loadResources() {
        placesDisposable?.dispose()
        resourcesDisposable?.dispose()
        createPlaceDisposable?.dispose()

        _loadDevicesStateLiveData.value = ResourcesFetchState.LOADING

        val fetcher = SessionHelper.getUserDataSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // On success the list is rebuilt from the managers; on failure the list is left as it was
        // and only the state becomes FAILED_TO_LOAD.
        resourcesDisposable = fetcher.subscribe({
            resourcesDisposable?.dispose()
            initDashboardItemList()
        }, { error ->
            resourcesDisposable?.dispose()

            _loadDevicesStateLiveData.value = ResourcesFetchState.FAILED_TO_LOAD
        })
    }

    /**
     * Works out the change by comparing itemsList with the manager for that type. For example, id
     * 5 as ALARM_DEVICE found both in the list and by AlarmManager gives EDIT. If it is missing
     * from the list but found, it is added at the end and gives ADD. If the manager no longer has
     * it, it gives DELETE.
     */
    fun onItemUpdate(id: Int, type: HomeItemType) {
        // ALARM_DEVICE and ELETRICFIER_DEVICE both look up AlarmManager, because both kinds are
        // stored there.
        val searcher: (Int) -> Any? = when (type) {
            HomeItemType.ALARM_DEVICE -> AlarmManager::getAlarmDeviceById
            HomeItemType.ELETRICFIER_DEVICE -> AlarmManager::getAlarmDeviceById
            HomeItemType.VIDEO_DEVICE -> VideoManager::getVideoDeviceById
            HomeItemType.BOOKMARK -> BookmarkManager::getBookmarkById
        }

        val itemIdType = Pair(id, type)

        val alreadyExists = itemsList.contains(itemIdType)
        val stillExists = searcher(id) != null

        val updateOperation = when {
            alreadyExists && stillExists -> UpdateOperation.EDIT
            !alreadyExists && stillExists -> {
                itemsList.add(itemIdType)
                UpdateOperation.ADD
            }
            else -> {
                // Removal is a no-op when the pair was never listed, but DELETE is still emitted.
                itemsList.remove(itemIdType)
                UpdateOperation.DELETE
            }
        }

        _onItemUpdateLiveEvent.value = Triple(id, type, updateOperation)
    }

    /**
     * Publishes VideoManager's set of ids whose snapshots need syncing, so the screen can refresh
     * those thumbnails.
     */
    fun updateSnapshots() {
        _updateThumbnailLivedata.value = VideoManager.needToSyncSnapshotList
    }

    fun updatePlayingChannel(value: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>?) {
        // A channel switch is refused while a snapshot sync still runs, because the sync stops
        // that device's channel when it ends.
        if (syncSnapshotsDisposable != null && syncSnapshotsDisposable?.isDisposed == false) {
            _messageLiveData.value = R.string.wait_snapshot_sync

            return
        }

        setPlayingChannel(value)
    }

    /**
     * With no argument it stops any playing channel. With a deviceId it stops only a channel of
     * that device. For example, if "A" is playing, a call with "B" does nothing. A playing channel
     * with a null deviceId is never stopped here.
     */
    fun stopPlayingChannel(deviceId: String? = null) {
        playingChannel?.let {
            if (it.first.deviceId != null && (it.first.deviceId == deviceId || deviceId == null)) {
                setPlayingChannel(null)
            }
        }
    }

    /**
     * forceStopChannel can start new work in videoDisposables through setPlayingChannel(null), and
     * the clear here disposes it.
     */
    fun clearVideoDisposables() {
        forceStopChannel()
        videoDisposables.clear()
    }

    // Forces the channel that is currently playing to stop and resets the playing state
    private fun forceStopChannel() {
        playingChannel?.let {
            val channel = it.first
            val updateStatus = it.third

            // If the device is gone, it returns here and playingChannel keeps its value.
            val videoDevice = VideoManager.getVideoDeviceByDeviceId(channel.deviceId) ?: return
            videoDevice.forceStopChannels(channel.channelIndex)
            updateStatus(PlayerState.STOPPED)

            // This also runs stopChannel for the same channel and leaves playingChannel null.
            setPlayingChannel(null)
        }
    }

    private fun playChannel(value: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) {
        val channel = value.first
        val videoSurface = value.second
        val updateStatus = value.third

        val device = VideoManager.getVideoDeviceByDeviceId(channel.deviceId)
        // The callback gets TRYING_TO_PLAY before the device lookup is checked; if the device is
        // null, the safe calls below do nothing.
        updateStatus(PlayerState.TRYING_TO_PLAY)

        // The status only moves to PLAYING or STOPPED when this Single ends. On success,
        // takePicture is scheduled before the result reaches the main thread.
        device?.channelOperation(
            ChannelOperation.PLAY,
            channel.channelIndex,
            PublishSubject.create(),
            surface = videoSurface
        )
            ?.doOnSuccess {
                takePicture(device, channel.channelIndex)
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                Timber.tag(TAG).d("Channel ${channel.deviceId}-${channel.channelIndex} is playing")
                updateStatus(PlayerState.PLAYING)
            }, {
                Timber.tag(TAG).d(it.message)
                updateStatus(PlayerState.STOPPED)
            })
            ?.disposedBy(videoDisposables)
    }

    // Captures a fresh thumbnail shortly after the channel starts playing
    private fun takePicture(device: VideoDevice, channelIndex: Int) {
        // The 2 second delay lets the stream start before TAKE_PICTURE runs. Because the work
        // joins videoDisposables, switching channels within those 2 seconds cancels the picture.
        val disposable = Observable.timer(2, TimeUnit.SECONDS)
            .flatMapSingle {
               device.channelOperation(ChannelOperation.TAKE_PICTURE, channelIndex, toGallery = false)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.tag(TAG).d("Updated Picture")
            }, {
                Timber.tag(TAG).e(it)
            })

        disposable.disposedBy(videoDisposables)
    }

    /**
     * Sends STOP for the channel. It does not touch playingChannel, which setPlayingChannel
     * handles.
     */
    private fun stopChannel(value: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) {
        val channel = value.first
        val updateStatus = value.third
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(channel.deviceId)

        videoDevice?.channelOperation(ChannelOperation.STOP, channel.channelIndex)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally {
                // doFinally reports STOPPED after success, error or disposal, so the UI leaves the
                // playing state in every case.
                updateStatus(PlayerState.STOPPED)
            }
            ?.subscribe({
                Timber.tag(TAG).d("Channel ${channel.deviceId}-${channel.channelIndex} stopped")

                // Only the first bookmark returned for this video device is checked.
                val bookmark = BookmarkManager.getBookmarksByVideoId(videoDevice.getId).getOrNull(0)
                bookmark?.let {
                    // The thumbnail update is only sent when that bookmark holds the stopped
                    // channel. The channel is found by indexing getChannels with channelIndex, so
                    // the index must be within that list.
                    if (bookmark.channels.any { it.channelId == videoDevice.getChannels[channel.channelIndex].id }) {
                        _onThumbnailUpdatedLivedata.value = Pair(
                            getUpdatedPictures(Pair(videoDevice.getId, listOf(videoDevice.getChannels[channel.channelIndex]))),
                            isFromBookmark
                        )
                    }
                }
            }, {
                Timber.tag(TAG).d("Channel ${channel.deviceId}-${channel.channelIndex} ${it.message}")
            })
            ?.disposedBy(videoDisposables)
    }

    /**
     * Three paths: data already loaded in the session is listed at once; otherwise it is fetched
     * only when allowed, or the state goes straight to FAILED_TO_LOAD.
     */
    fun setupInitialState(shouldLoadResources: Boolean) {
        if (SessionHelper.hasLoadedResources) {
            initDashboardItemList()
        } else {
            if (shouldLoadResources) {
                loadResources()
            } else {
                _loadDevicesStateLiveData.value = ResourcesFetchState.FAILED_TO_LOAD
            }
        }
    }

    /**
     * Builds display items in itemsList order. An entry whose manager lookup returns null is
     * skipped, so the result can be shorter than itemsList.
     */
    fun getDevicesList() : List<HomeDeviceItem> {
        val result = mutableListOf<HomeDeviceItem>()

        for (item in itemsList) {
            when (item.second) {
                HomeItemType.VIDEO_DEVICE -> {
                    val videoDeviceId = item.first
                    val videoDevice = VideoManager.getVideoDeviceById(videoDeviceId)

                    if (videoDevice != null) {

                        val deviceId = videoDevice.getDeviceId
                        val title = videoDevice.getName

                        // Null when the device has no groupId or GroupManager has no such group.
                        val place = getGroup(videoDevice.groupId)

                        result.add(VideoDeviceItem(videoDeviceId, title, place, deviceId))
                    }
                }

                HomeItemType.BOOKMARK -> {
                    val bookmarkId = item.first
                    val bookmark = BookmarkManager.getBookmarkById(bookmarkId)

                    if (bookmark != null) {
                        val title = bookmark.name

                        result.add(BookmarkItem(bookmarkId, title))
                    }
                }

                HomeItemType.ALARM_DEVICE -> {
                    val alarmDeviceId = item.first
                    val alarmDevice = AlarmManager.getAlarmDeviceById(alarmDeviceId)

                    if (alarmDevice != null) {
                        val macAddress = alarmDevice.getMacAddress
                        val name = alarmDevice.description
                        val place = getGroup(alarmDevice.groupId)

                        result.add(
                            AlarmDeviceItem(
                                alarmDeviceId,
                                name,
                                place,
                                macAddress
                            )
                        )
                    }
                }

                HomeItemType.ELETRICFIER_DEVICE -> {
                    val alarmDeviceId = item.first
                    val alarmDevice = AlarmManager.getAlarmDeviceById(alarmDeviceId)

                    if (alarmDevice != null) {
                        val macAddress = alarmDevice.getMacAddress
                        val name = alarmDevice.description
                        val place = getGroup(alarmDevice.groupId)

                        result.add(
                            EletricfierDeviceItem(
                                alarmDeviceId,
                                name,
                                place,
                                macAddress
                            )
                        )
                    }
                }

            }
        }

        return result
    }

    /**
     * An unknown MAC returns without any LiveData change. Otherwise the alarm is marked busy, the
     * analytics event is sent, and the operation runs.
     */
    fun onActivationPressed(macAddress: String, operation: AlarmOperation) {
        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress) ?: return
        val alarmId = alarmDevice.getId

        _processingActivationLiveData.value = Pair(alarmId, operation)
        FirebaseAnalyticsHelper.sendAlarmActivation(operation, alarmDevice.getModel)

        // After the operation succeeds, UPDATE_STATUS_NOW runs so the shown status matches the
        // panel; a failure in either step goes to the error handler.
        val disposable = alarmDevice.alarmOperation(
            operation
        ).flatMap {
            alarmDevice.alarmOperation(
                AlarmOperation.UPDATE_STATUS_NOW
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _processingActivationLiveData.value = Pair(alarmId, null)
                _messageLiveData.value = R.string.success
            }, {
                _processingActivationLiveData.value = Pair(alarmId, null)

                // When zones block the operation, the bypass dialog is shown instead of an error.
                // onSectorsIgnored and onSectorsNotIgnored below run the operation again with a
                // bypass list or with the third argument true.
                if (it is AlarmZonesException) {
                    _showBypassDialogLiveData.value = it.info
                    return@subscribe
                }

                val messageId = getErrorMessage(it)

                _errorMessageLiveData.value = messageId
            })

        disposable.disposedBy(alarmDisposables)
    }

    fun onPanicPressed(
        macAddress: String,
        operation: AlarmOperation
    ) {
        // PANIC and SILENT_PANIC map to their states and any other operation maps to IDLE; with
        // IDLE, a success still shows the silent_panic message, since only PANIC_WITH_SIREN picks
        // panic_audible.
        val panicState = when (operation) {
            AlarmOperation.PANIC -> PanicState.PANIC_WITH_SIREN
            AlarmOperation.SILENT_PANIC -> PanicState.SILENT_PANIC
            else -> PanicState.IDLE
        }

        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress) ?: return
        val alarmId = alarmDevice.getId

        FirebaseAnalyticsHelper.sendPanicEvent(operation)
        _panicActivationLiveData.value = Pair(alarmId, panicState)

        // Unlike activation, no UPDATE_STATUS_NOW call follows the panic command.
        val disposable = alarmDevice.alarmOperation(
            operation
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _panicActivationLiveData.value = Pair(alarmId, PanicState.IDLE)

                when(panicState) {
                    PanicState.PANIC_WITH_SIREN -> _messageLiveData.value = R.string.panic_audible
                    else -> _messageLiveData.value = R.string.silent_panic
                }
            }, {
                _panicActivationLiveData.value = Pair(alarmId, PanicState.IDLE)

                val messageId = getErrorMessage(it)

                _errorMessageLiveData.value = messageId
            })

        disposable.disposedBy(alarmDisposables)
    }

    fun onPgmPressed(
        macAddress: String,
        position: Int,
        activate: Boolean
    ) {
        // The analytics event below is sent even when no device matches the MAC.
        val alarmOperation = if (activate) AlarmOperation.PGM_ON else AlarmOperation.PGM_OFF
        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress)

        FirebaseAnalyticsHelper.sendPgmEvent(position)

        if (alarmDevice != null) {
            // The PGM index goes as the fourth argument, with null and false in the two slots
            // before it.
            val disposable = alarmDevice.alarmOperation(
                alarmOperation,
                null,
                false,
                position
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (activate) {
                        _messageLiveData.value = R.string.control_activated
                    } else {
                        _messageLiveData.value = R.string.control_deactivated
                    }

                }, {
                    val messageId = getErrorMessage(it)

                    _errorMessageLiveData.value = messageId
                })

            disposable.disposedBy(alarmDisposables)
        }
    }

    fun onReconnectionPressed(macAddress: String) {
        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress)

        if (alarmDevice != null) {
            // Success is ignored and errors are only logged, so the screen gets no message from a
            // reconnection.
            val disposable = alarmDevice.alarmOperation(
                AlarmOperation.CONNECT
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {
                    Timber.tag(TAG).e(it)
                })

            disposable.disposedBy(alarmDisposables)
        }
    }

    fun onSyncNamesPressed(macAddress: String) {
        // The guard works because RxJava marks a lambda subscriber as disposed when it ends, so
        // isDisposed is false only while a sync runs.
        if (syncNamesDisposable != null && syncNamesDisposable?.isDisposed == false) {
            _messageLiveData.value = R.string.wait_snapshot_sync
            return
        }

        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress) ?: return
        val alarmId = alarmDevice.getId

        // Alarms in compatibility mode are refused before any busy flag is set.
        if (alarmDevice.getModel?.isCompatibilityMode() == true) {
            _messageLiveData.value = R.string.alarm_not_compatible
            return
        }

        _syncNamesLiveData.value = Pair(alarmId, true)

        // The names are first read from the panel, then sent to the backend. getPgms and
        // getSectors are read inside flatMap, so the values read are those after SYNC_NAMES has
        // finished.
        val disposable = alarmDevice.alarmOperation(
            AlarmOperation.SYNC_NAMES
        ).flatMap {
            val pgms = alarmDevice.getPgms
            val sectors = alarmDevice.getSectors

            val alarmRequestModel = AlarmRequestModel(
                id = alarmId,
                sectors = sectors,
                pgms = pgms
            )

            alarmDeviceRepository.updateAlarmCentral(alarmRequestModel)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _syncNamesLiveData.value = Pair(alarmId, false)
                _messageLiveData.value = R.string.sync_success
            }, {
                _syncNamesLiveData.value = Pair(alarmId, false)

                // Errors go to messageLiveData, not errorMessageLiveData, and fall back to
                // sync_names_error when the exception type has no message of its own.
                val messageId = getErrorMessage(it, R.string.sync_names_error)

                _messageLiveData.value = messageId
            })

        syncNamesDisposable = disposable
    }

    /**
     * Runs the operation again with the sectors chosen for bypass, then refreshes the status, as
     * onActivationPressed does.
     */
    fun onSectorsIgnored(
        macAddress: String,
        sectorsToBypass: List<Sector>,
        operation: AlarmOperation
    ) {
        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress) ?: return
        val alarmId = alarmDevice.getId

        _processingActivationLiveData.value = Pair(alarmId, operation)

        val disposable = alarmDevice.alarmOperation(
            operation,
            sectorsToBypass
        ).flatMap {
            alarmDevice.alarmOperation(
                AlarmOperation.UPDATE_STATUS_NOW
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _processingActivationLiveData.value = Pair(alarmId, null)
                _messageLiveData.value = R.string.activate_with_bypass
            }, {
                _processingActivationLiveData.value = Pair(alarmId, null)

                val messageId = getErrorMessage(it)

                _errorMessageLiveData.value = messageId
            })

        disposable.disposedBy(alarmDisposables)
    }

    fun onSectorsNotIgnored(macAddress: String, operation: AlarmOperation) {
        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress) ?: return
        val alarmId = alarmDevice.getId

        _processingActivationLiveData.value = Pair(alarmId, operation)

        // Here the operation gets no sector list and true as the third argument, followed by the
        // same status refresh.
        val disposable = alarmDevice.alarmOperation(
            operation,
            null,
            true
        ).flatMap {
            alarmDevice.alarmOperation(
                AlarmOperation.UPDATE_STATUS_NOW
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _processingActivationLiveData.value = Pair(alarmId, null)
                _messageLiveData.value = R.string.activate_without_bypass
            }, {
                _processingActivationLiveData.value = Pair(alarmId, null)

                val messageId = getErrorMessage(it)

                _errorMessageLiveData.value = messageId
            })

        disposable.disposedBy(alarmDisposables)
    }

    /**
     * Null when no alarm has this MAC.
     */
    fun getAlarmDeviceModelByMac(macAddress: String): AlarmDeviceModel? {
        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress)
        return alarmDevice?.getAlarmDeviceModel
    }

    /**
     * A missing device gives the default error at once, without calling the backend.
     */
    fun deleteAlarmDevice(id: Int, type: HomeItemType) {
        val alarmDevice = AlarmManager.getAlarmDeviceById(id)
        if (alarmDevice == null) {
            _errorMessageLiveData.value = R.string.default_error_message
            return
        }

        _loadingLiveData.value = true

        val macAddress = alarmDevice.getMacAddress
        // andThen removes the device from AlarmManager only after the backend delete worked, so a
        // failed request leaves local data untouched.
        val completable = alarmDeviceRepository
            .deleteAlarmCentral(id)
            .andThen(AlarmManager.removeAlarmDevice(macAddress, true))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        deleteDeviceDisposable = completable.subscribe({
            deleteDeviceDisposable?.dispose()
            // Rules and events tied to the alarm are cleared only after both removals worked.
            itemsList.removeAll { it.first == id && it.second == type }
            AssociationManager.removeRulesByAlarmId(id)
            EventsManager.clearEventsByAlarmId(id)

            _loadingLiveData.value = false
            _onItemUpdateLiveEvent.value = Triple(id, type, UpdateOperation.DELETE)
            Timber.tag("DELETE_DEVICE").d("DELETED")
        }, {
            deleteDeviceDisposable?.dispose()
            _loadingLiveData.value = false
            _errorMessageLiveData.value = getErrorMessage(it)
            Timber.tag("DELETE_DEVICE").e(it.localizedMessage)
        })
    }

    /**
     * The loading flag is set before the lookups, and each of the three early returns leaves it
     * set.
     */
    fun updatePgmName(index: Int, text: String, macAddress: String) {
        _loadingLiveData.value = true
        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress) ?: return
        val pgms = alarmDevice.getPgms ?: return

        val currentPgm = pgms.find { it.index == index } ?: return
        // The name is written on the entry found in getPgms before the request, and only that
        // entry is sent to the backend.
        currentPgm.friendlyName = text

        val request = AlarmRequestModel(alarmDevice.getId, pgms = listOf(currentPgm))

        val completable = AlarmDeviceRepository()
            .updateAlarmCentral(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // On success alarmDevice.updatePgmName is also called, so the device reflects the name the
        // backend accepted.
        updatePgmDisposable = completable.subscribe({
            updatePgmDisposable?.dispose()
            alarmDevice.updatePgmName(index, text)
            _loadingLiveData.value = false
            _messageLiveData.value = R.string.success
        }, {
            updatePgmDisposable?.dispose()
            _loadingLiveData.value = false
            _errorMessageLiveData.value = getErrorMessage(it)
        })
    }

    fun renameBookmark(id: Int, name: String) {
        _loadingLiveData.value = true

        val request = BookmarkRequest(
            id = id,
            name = name
        )

        val single = bookmarkRepository
            .updateBookmark(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // The returned Bookmark replaces the local one through updateBookmark, which also emits an
        // EDIT for it.
        bookmarkDisposable = single.subscribe({ response ->
            _loadingLiveData.value = false
            updateBookmark(response)
        }, {
            _loadingLiveData.value = false
            _errorMessageLiveData.value = getApiErrorMessage(it)
        })
    }

    fun deleteBookmark(id: Int) {
        // The bookmark is read before deletion so its channels are still known for stopping
        // playback later.
        val bookmark = BookmarkManager.getBookmarkById(id) ?: return

        // stop current disposable in case it's running
        deleteDeviceDisposable?.dispose()

        _loadingLiveData.value = true

        val completable = bookmarkRepository
            .deleteBookmark(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // This shares deleteDeviceDisposable with the device deletes, so starting one delete
        // cancels any other delete in flight.
        deleteDeviceDisposable = completable.subscribe({
            onDeleteBookmarkSuccess(bookmark, id)
        }, {
            onDeleteBookmarkFailed(it)
        })
    }

    /**
     * Order matters: bookmarks that use the video device are updated first, then the backend
     * removes the device, then VideoManager removes it. A failure at any step skips the rest.
     */
    fun deleteVideoDevice(id: Int) {
        _loadingLiveData.value = true

        // The bookmark list is not used; flatMapCompletable waits for it and then starts the
        // backend removal. With no bookmarks, toList emits an empty list and the chain still goes
        // on.
        val disposable = this.deleteVideoDeviceFromBookmarks(id)
            .flatMapCompletable {
                videoDeviceRepository.removeVideoDevice(id)
            }
            .andThen(VideoManager.removeVideoDeviceById(id))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        deleteDeviceDisposable = disposable.subscribe({
            onVideoDeviceDeleteSuccess(id)
        }, {
            onVideoDeviceDeleteFailed(it)
        })
    }

    /**
     * Only one snapshot sync runs at a time; updatePlayingChannel checks the same disposable to
     * refuse channel switches meanwhile.
     */
    fun onSyncSnapshots(id: Int) {
        if (syncSnapshotsDisposable != null && syncSnapshotsDisposable?.isDisposed == false) {
            _messageLiveData.value = R.string.wait_snapshot_sync

            return
        }

        val videoDevice = VideoManager.getVideoDeviceById(id) ?: return
        val deviceId = videoDevice.getDeviceId

        // The thumbnail flag for this device is true until the sync ends either way.
        _syncThumbnailsLiveData.value = Pair(id, true)

        syncSnapshotsDisposable = videoDevice.channelOperation(ChannelOperation.ALL_SNAPSHOTS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                syncSnapshotsDisposable?.dispose()
                // The device's playing channel is stopped after the sync, and the update covers
                // every channel of the device. The second value is null because this update did
                // not come from a bookmark.
                stopPlayingChannel(deviceId)
                _syncThumbnailsLiveData.value = Pair(id, false)
                _onThumbnailUpdatedLivedata.value = Pair(getUpdatedPictures(Pair(videoDevice.getId, videoDevice.getChannels)), null)
            }, {
                syncSnapshotsDisposable?.dispose()
                _errorMessageLiveData.value = R.string.sync_snapshots_error
                _syncThumbnailsLiveData.value = Pair(id, false)
            })
    }

    /**
     * Calls while a search runs only show a message. A deviceId with no matching device returns
     * before the flag is set.
     */
    fun onDetectMultiboxPressed(deviceId: String) {
        if (isSearchingMultibox) {
            _messageLiveData.value = R.string.search_multibox_in_progress
            return
        }

        val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return
        val videoDeviceId = videoDevice.getId

        isSearchingMultibox = true
        _onDetectMultiboxLiveData.value = Pair(videoDeviceId, true)

        // The 10 second timeout covers the device query and the backend update. A timeout goes to
        // the error handler and gives multibox_detect_fail.
        detectMultiboxDisposable = videoDevice.channelOperation(
            ChannelOperation.MULTIBOX_INPUTS_OUTPUTS,
        )
            // The error is passed on as a value so the device is still updated before failing
            .onErrorResumeNext {
                Single.just(it)
            }
            .flatMap { message ->
                videoDeviceRepository.updateVideoDevice(
                    VideoRequestModel.fromDeviceModel(videoDevice.getVideoDeviceModel)
                ).let {
                    // The update Single is built from the device model first. It is returned only
                    // when the value is not an Exception; an Exception is returned as an error
                    // instead.
                    if (message is Exception) {
                        return@flatMap Single.error(message)
                    }

                    return@flatMap it
                }
            }
            .subscribeOn(Schedulers.io())
            .timeout(10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.tag(TAG).i("Multiboxes detected successfully")
                detectMultiboxDisposable?.dispose()

                isSearchingMultibox = false

                // The result is read again from VideoManager after the update, so the message
                // reflects the device model's hasMultibox at that moment.
                _messageLiveData.value =
                    if (VideoManager.getVideoDeviceByDeviceId(deviceId)?.getVideoDeviceModel?.hasMultibox == true) {
                        R.string.multibox_found
                    } else {
                        R.string.multibox_not_found
                    }

                _onDetectMultiboxLiveData.value = Pair(videoDeviceId, false)
            }, {
                Timber.tag(TAG).e("Error on Detect multiboxes")
                detectMultiboxDisposable?.dispose()

                isSearchingMultibox = false

                _onDetectMultiboxLiveData.value = Pair(videoDeviceId, false)

                // A NetSDK not-authorized error gets its own message; every other failure, timeout
                // included, gives multibox_detect_fail.
                _messageLiveData.value =
                    if (it.isNetSDKErrorNotAuthorized())
                        R.string.you_not_authorized
                    else
                        R.string.multibox_detect_fail
            })
    }

    /**
     * Builds a map with one key, the id given, mapped to the set of channel indexes. For example,
     * id 7 with channels of index 0 and 2 gives {7: {0, 2}}; duplicate indexes collapse in the
     * set.
     */
    private fun getUpdatedPictures(picturePair: Pair<Int, List<ChannelStream>>): PicturesUpdatedData {
        val deviceIndex = picturePair.first
        val channelList = picturePair.second

        val pictures = channelList.map { it.index }.toMutableSet()

        val thumbnailsUpdateMap = mutableMapOf<Int, MutableSet<Int>>()
        thumbnailsUpdateMap[deviceIndex] = pictures

        return PicturesUpdatedData(thumbnailsUpdateMap)
    }

    /**
     * Alarm and electrifier devices share the alarm path; any other DeviceType is ignored.
     */
    fun detachGroupFromDevice(deviceId: Int, type: DeviceType) {
        when (type) {
            DeviceType.ALARM_DEVICE -> detachGroupFromAlarmDevice(deviceId)
            DeviceType.ELETRICFIER_DEVICE -> detachGroupFromAlarmDevice(deviceId)
            DeviceType.VIDEO_DEVICE -> detachGroupFromVideoDevice(deviceId)
            else -> {}
        }
    }

    private fun detachGroupFromVideoDevice(deviceId: Int) {
        val videoDevice = VideoManager.getVideoDeviceById(deviceId) ?: return
        val groupId = videoDevice.groupId
        // A device with no group does nothing, with no loading flag and no message.
        if (groupId != null) {
            _loadingLiveData.value = true

            // A new unlink cancels any group request in flight, since both device kinds share
            // groupDisposable.
            groupDisposable?.dispose()
            groupDisposable = groupsRepository.unlinkDevicesToGroup(
                groupId = groupId,
                GroupLinkRequest(listOf(deviceId))
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The local groupId is cleared only after the backend unlink works, then
                    // EDIT_GROUP tells the screen to redraw that entry.
                    videoDevice.groupId = null
                    FirebaseAnalyticsHelper.sendUnlinkDevicesWithGroupEvent("DashboardActivity")

                    _loadingLiveData.value = false
                    _onItemUpdateLiveEvent.value = Triple(deviceId, HomeItemType.VIDEO_DEVICE, UpdateOperation.EDIT_GROUP)
                }, {
                    _loadingLiveData.value = false
                    _errorMessageLiveData.value = getApiErrorMessage(it, R.string.group_unlink_error)
                })
        }
    }

    /**
     * Same flow as the video path, but the id is sent in alarmDeviceIds of the request.
     */
    private fun detachGroupFromAlarmDevice(deviceId: Int) {
        val alarmDevice = AlarmManager.getAlarmDeviceById(deviceId) ?: return
        val groupId = alarmDevice.groupId
        if (groupId != null) {
            _loadingLiveData.value = true

            groupDisposable?.dispose()
            groupDisposable = groupsRepository.unlinkDevicesToGroup(
                groupId = groupId,
                GroupLinkRequest(alarmDeviceIds = listOf(deviceId))
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    alarmDevice.groupId = null
                    FirebaseAnalyticsHelper.sendUnlinkDevicesWithGroupEvent("DashboardActivity")

                    _loadingLiveData.value = false
                    _onItemUpdateLiveEvent.value = Triple(deviceId, HomeItemType.ALARM_DEVICE, UpdateOperation.EDIT_GROUP)
                }, {
                    _loadingLiveData.value = false
                    _errorMessageLiveData.value = getApiErrorMessage(it, R.string.group_unlink_error)
                })
        }
    }

    /**
     * The match is on deviceId only, so any playing channel of a device in the bookmark is
     * stopped. Further matches are skipped because playingChannel is already null.
     */
    private fun stopBookmarkChannelIfNeeded(bookmark: Bookmark) {
        playingChannel?.let {
            bookmark.channels.forEach { channel ->
                if (channel.deviceId == it.first.deviceId && playingChannel != null) {
                    setPlayingChannel(null)
                }
            }
        }
    }

    /**
     * Playback is stopped while the bookmark's channels are still known, then the bookmark is
     * removed from BookmarkManager and a DELETE is emitted.
     */
    private fun onDeleteBookmarkSuccess(bookmark: Bookmark, id: Int) {
        _loadingLiveData.value = false
        stopBookmarkChannelIfNeeded(bookmark)
        BookmarkManager.removeBookmark(id)
        _onItemUpdateLiveEvent.value = Triple(id, HomeItemType.BOOKMARK, UpdateOperation.DELETE)
    }

    private fun onDeleteBookmarkFailed(throwable: Throwable) {
        _loadingLiveData.value = false
        _errorMessageLiveData.value = getApiErrorMessage(throwable)
        Timber.tag("DELETE_BOOKMARK").e(throwable.localizedMessage)
    }

    /**
     * The updates run side by side through flatMapSingle, and toList waits for all of them. Each
     * success stores the returned bookmark and emits EDIT on the main thread. One failure fails
     * the whole Single.
     */
    private fun deleteVideoDeviceFromBookmarks(videoId: Int): Single<List<Bookmark>> {
        val list = BookmarkManager.getBookmarksForVideoDeviceDelete(videoId)

        // Each bookmark from getBookmarksForVideoDeviceDelete is sent back with its channels as
        // held in that list.
        return Observable.fromIterable(list)
            .flatMapSingle { bookmark ->
                val request = BookmarkRequest(
                    id = bookmark.id,
                    channels = bookmark.channels
                )

                bookmarkRepository
                    .updateBookmark(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(::updateBookmark)
            }
            .toList()
    }

    /**
     * Keeps BookmarkManager and the screen in step: store the new bookmark first, then emit EDIT
     * for its id.
     */
    private fun updateBookmark(bookmark: Bookmark) {
        BookmarkManager.updateBookmark(bookmark)
        _onItemUpdateLiveEvent.value = Triple(bookmark.id, HomeItemType.BOOKMARK, UpdateOperation.EDIT)
    }

    /**
     * Rules and events that reference the video device are cleared only after the full delete
     * chain has worked.
     */
    private fun onVideoDeviceDeleteSuccess(id: Int) {
        deleteDeviceDisposable?.dispose()
        AssociationManager.removeRulesByVideoId(id)
        EventsManager.clearVideoDeviceOnEventsById(id)

        removeVideoDeviceFromList(id)

        _loadingLiveData.value = false
        _onItemUpdateLiveEvent.value = Triple(id, HomeItemType.VIDEO_DEVICE, UpdateOperation.DELETE)
    }

    private fun onVideoDeviceDeleteFailed(throwable: Throwable) {
        deleteDeviceDisposable?.dispose()
        _loadingLiveData.value = false
        _errorMessageLiveData.value = getApiErrorMessage(throwable)
        Timber.tag("DELETE_DEVICE").e(throwable.localizedMessage)
    }

    private fun removeVideoDeviceFromList(id: Int) {
        // Removes the video device entry with this id; other types may share the id.
        itemsList.removeAll { it.first == id && it.second == HomeItemType.VIDEO_DEVICE }
    }

    /**
     * A null groupId gives null without asking GroupManager.
     */
    private fun getGroup(groupId: Int?): Group? {
        return groupId?.let { GroupManager.getGroupById(it) }
    }

    /**
     * Rebuilds the list in a fixed order: alarms, then electrifiers, then bookmarks, then video
     * devices. Alarm devices of any other DeviceType are left out.
     */
    private fun initDashboardItemList() {
        itemsList.clear()

        val alarmDevices = AlarmManager.getAlarmDevices()

        // The device list is read once and filtered twice, so each alarm device lands in at most
        // one group.
        alarmDevices
            .filter{ it.getAlarmDeviceModel.deviceType == DeviceType.ALARM_DEVICE }
            .forEach {
                itemsList.add(Pair(it.getId, HomeItemType.ALARM_DEVICE))
            }

        alarmDevices
            .filter{ it.getAlarmDeviceModel.deviceType == DeviceType.ELETRICFIER_DEVICE }
            .forEach {
                itemsList.add(Pair(it.getId, HomeItemType.ELETRICFIER_DEVICE))
            }

        BookmarkManager.getAllBookmarks().forEach {
            itemsList.add(Pair(it.id, HomeItemType.BOOKMARK))
        }

        VideoManager.getVideoDevices().forEach {
            itemsList.add(Pair(it.getId, HomeItemType.VIDEO_DEVICE))
        }

        // LOADED is set only after the list is complete, so hasAlreadyLoadedResources never sees a
        // half-built list.
        _loadDevicesStateLiveData.value = ResourcesFetchState.LOADED
    }

    /**
     * For backend calls only: a GuardianApiException gives its own message, then the caller's
     * default is used, then the generic message.
     */
    private fun getApiErrorMessage(error: Throwable, @StringRes defaultMessage: Int? = null): Int {
        return when {
            error is GuardianApiException -> error.messageResource

            defaultMessage != null -> defaultMessage

            else -> R.string.default_error_message
        }
    }

    /**
     * Same order as getApiErrorMessage, but alarm and video exceptions also give their own
     * messages first. For example, an AlarmException always wins over a default passed in.
     */
    private fun getErrorMessage(error: Throwable, @StringRes defaultMessage: Int? = null): Int {
        return when {
            error is AlarmException -> error.messageResource

            error is VideoException -> error.messageResource

            error is GuardianApiException -> error.messageResource

            defaultMessage != null -> defaultMessage

            else -> R.string.default_error_message
        }
    }

    companion object {
        /**
         * Log tag shared by the player, picture and multibox logs in this class.
         */
        const val TAG = "DASHBOARD"
    }
}
