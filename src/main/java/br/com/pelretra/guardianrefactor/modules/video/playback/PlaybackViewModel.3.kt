package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.extensions.isNetSDKErrorNotAuthorized
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PlaybackViewModel : ViewModel() {
    private val _messageLiveEvent = SingleLiveEvent<Int>()
    private val _updateAlarmOutputsToggleButtonLiveData = SingleLiveEvent<Boolean>()

    internal val _errorMessageLiveEvent = SingleLiveEvent<Pair<String, Int>>()

    // Disposables
    private lateinit var connectionDisposables: LinkedHashMap<String, Disposable>
    internal lateinit var playDisposables: LinkedHashMap<ChannelPair, Disposable>
    private lateinit var alarmDisposables: CompositeDisposable

    // channel list
    private val waitingForPlay = mutableListOf<Pair<Int, Boolean>>()
    private lateinit var allChannels: LinkedHashMap<Int, ChannelHelper>

    // video state
    private var isSingleView = false
    private var isClosing = false
    internal val _isPlayingLiveEvent = SingleLiveEvent<Boolean>()
    private lateinit var currentVideoMode: VideoMode


    fun updateChannel(
        pair: Pair<Int, ChannelHelper>,
        isAddingChannel: Boolean
    ) {
        val updatedIdx = pair.first
        val updatedHelper = pair.second

        allChannels[updatedIdx] = updatedHelper

        // A channel queued before its helper arrived is played once here and then dequeued. If its
        // device is unknown, the early return leaves it queued and also skips the adding block
        // below.
        waitingForPlay.find { it.first == updatedIdx }?.let {
            val videoDevice = VideoManager.getVideoDeviceByDeviceId(pair.second.channelPair.deviceId)
                    ?: return

            if (isSingleView)
                setAudioChannelState(videoDevice)

            playSelectedChannel(pair.second, playFromStart = it.second)
            waitingForPlay.remove(it)
        }

        if(isAddingChannel) {
            val newDevices = setOf(updatedHelper.channelPair.deviceId)

            // update device status and bookmarks
            updateTrashCanLiveData()
            updateBookmarkChannels()
            setupConnectionObservables(newDevices = newDevices)
            setupGpsVisibility()
        }
    }

    fun addChannels(channels: List<ChannelPair>, selectedPosition: Int?) {
        val channelsToAdd = channels.toMutableList()
        // Taken from the full list before the first entry is removed, so the device at
        // selectedPosition also gets a connection.
        val newDevices = channelsToAdd.map { it.deviceId }.toSet()

        // add to map/list
        if (selectedPosition != null) {
            // With selectedPosition given, the first channel replaces whatever is in that slot.
            val channelPair = channelsToAdd.removeFirst()
            val channelHelper = ChannelHelper(
                channelPair = channelPair,
            )
            allChannels[selectedPosition] = channelHelper
        }

        var position = 0
        // The remaining channels fill the lowest free slots from 0 upward. With slots 0 and 2
        // taken, three channels go to 1, 3 and 4. The loop ends because slots past the last key
        // are always free.
        while (channelsToAdd.isNotEmpty()) {

            if (allChannels[position] == null) {
                val channelPair = channelsToAdd.removeFirst()
                val channelHelper = ChannelHelper(
                    channelPair = channelPair,
                )

                allChannels[position] = channelHelper
            }
            position++
        }

        // update device status and bookmarks
        updateTrashCanLiveData()
        updateBookmarkChannels()
        setupConnectionObservables(newDevices = newDevices)
    }

    fun onClickRemove(): Int {
        val stopChannels = mutableSetOf<ChannelPair>()

        if (isSingleView) {
            // Single view removes only the first visible channel, and reports 0 when there is
            // none.
            val (idx, channelHelper) = firstVisibleChannel ?: return 0
            // stop video playback
            channelHelper?.let {
                val (deviceId, channelNumber) = it.channelPair
                playDisposables[it.channelPair]?.dispose()
                it.callback?.invoke(ChannelStateEnum.NO_CHANNEL)
                VideoManager.getVideoDeviceByDeviceId(deviceId)?.forceStopChannels(channelNumber)

                // stop socket connection
                setupConnectionObservables(removedDevices = setOf(deviceId))
                stopChannels.add(it.channelPair)
            }

            allChannels.remove(idx)

            channelHelper?.channelPair?.deviceId?.let { deviceId ->
                if (vehicleDevicesIds.contains(deviceId)) {
                    handleVehicleChannelRemove(deviceList = listOf(deviceId))
                }
            }

            _isPlayingLiveEvent.value = false

        } else {
            // get selected channels
            val removedChannels = allChannels.filterValues { it.isSelected }

            // stop all playing channels
            stopChannelsByDevice(
                channelsByDeviceId = groupChannelsByDeviceId(
                    channelsList = removedChannels.values.mapNotNull { it.channelPair }
                )
            )

            // stop all playing channels
            removedChannels.forEach { (idx, channelHelper) ->
                val (channelPair, _, callback) = channelHelper
                playDisposables[channelPair]?.dispose()
                callback?.invoke(ChannelStateEnum.NO_CHANNEL)
                stopChannels.add(channelPair)
                // remove from full list
                allChannels.remove(idx)
            }

            // stop socket connection
            setupConnectionObservables(
                removedDevices = connectionDisposables.keys.minus(
                    channelsOnScreen.mapNotNull { it.second?.channelPair?.deviceId }.toSet()
                )
            )

            // stop sharing vehicle data if needed
            handleVehicleChannelRemove(removedChannels.values.mapNotNull { it.channelPair.deviceId }.toList())
        }

        // remove associated events from timeline
        removeTimelineEventsByChannel(channelsToRemove = stopChannels)

        // if no playing channel, stop timeline (and hide)
        if (!hasChannelsPlaying) {
            stopTimeline()
            disableTimeline()
        }

        // update trash can button
        updateTrashCanLiveData()
        updateBookmarkChannels()
        setupGpsVisibility()

        // The count of stopped channels, which is 0 in single view when the visible slot held no
        // helper.
        return stopChannels.size
    }

    fun updateSelected(position: Int) {
        // An empty position is ignored, but the trash can state is refreshed anyway.
        allChannels[position]?.let {
            it.isSelected = !it.isSelected
        }
        updateTrashCanLiveData()
    }

    fun onStop() {
        // prepareToExitScreen has already released resources, so the next onStop skips a second
        // release and clears the flag.
        if (!isClosing) releaseResources()
        else isClosing = false
    }

    fun prepareToExitScreen() {
        releaseResources()
        // Set after releasing, so that the following onStop call is consumed as a no-op.
        isClosing = true
    }

    fun onNewTimeSet(timestamp: Long) {
        stopTimeline()
        scrollTimelineTo(timestamp, VideoMode.PLAYBACK)
        // Channels on screen restart from the new time in playback mode after the timeline is
        // moved.
        refreshPlayingChannels(
            channelsOnScreen,
            ChannelOperation.PLAYBACK,
            isSingleView = isSingleView,
        )
    }

    fun onClickChannel(position: Int) {
        if (isSelecting)
            updateSelected(position)
        else
            updateViewMode(position)
    }

    fun onClickRefresh(pair: Pair<Int, ChannelHelper?>) {
        if (isSelecting) {
            updateSelected(pair.first)
            return
        }

        // In live mode with nothing playing, the timeline is first moved to the current user time
        // and halted before playback starts.
        if (!hasChannelsPlaying && VideoMode.isLive(currentVideoMode)) {
            scrollTimelineTo(currentUserTime, VideoMode.LIVE, true)
            stopTimeline()
        }

        pair.second?.let {
            playSelectedChannel(
                channelHelper = it,
                loop = true,
                live = VideoMode.isLive(currentVideoMode)
            )
        }
    }

    fun onPgmPressed(macAddress: String, position: Int, activate: Boolean) {
        val alarmOperation = if (activate) AlarmDevice.AlarmOperation.PGM_ON else AlarmDevice.AlarmOperation.PGM_OFF

        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress)
        // The analytics event is sent even when no alarm device matches the MAC address.
        FirebaseAnalyticsHelper.sendPgmEvent(position)

        alarmDevice?.let {
            // A null operation returns silently, with no message posted.
            val singlePGM = it.alarmOperation(
                action = alarmOperation,
                alarmOutputNumber = position
            ) ?: return

            singlePGM
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    if (activate)
                        _messageLiveEvent.value = R.string.control_activated
                    else
                        _messageLiveEvent.value = R.string.control_deactivated
                }, { e ->
                    _errorMessageLiveEvent.value = Pair(it.description, getErrorText(e))
                })
                ?.disposedBy(alarmDisposables)

        }
    }


    fun sendAlarmOutputCommand(
        deviceId: String,
        output: GenericOutputAlarm,
        selectedOutputIndex: Int,
        buttonCallback: () -> Unit
    ) {
        val isSwitchType = output.type == 1
        // A pulse is a type 0 output being switched on. It is switched off again by the timer
        // below, while type 1 (switch) outputs stay in whatever state was sent.
        val isPulse = output.type == 0 && output.state == 1

        val type: ChannelOperation
        // Both branches assign type, which lets it stay a val without an initial value.
        val channelNumber = if (output.alarmOutputType == AlarmOutputType.LOCAL_ALARM) {
            type = ChannelOperation.LOCAL_ALARM_OUTPUT_COMMAND
            output.index
        } else {
            type = ChannelOperation.MULTIBOX_OUTPUT_COMMAND
            // Multibox outputs are numbered in blocks of six per multibox, so the command targets
            // 6 * selectedOutputIndex + output.index; for example, multibox 2 with output 3 gives
            // channel 15.
            6 * selectedOutputIndex + output.index
        }

        var alarmOutputsCommandDisposable: Disposable? = null
        // The variable is declared before the chain so that doOnTerminate can capture it. The
        // subscription disposes itself on success or error and is not added to alarmDisposables.
        alarmOutputsCommandDisposable = VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
            // basic info
            actionType = type,
            channelNumber = channelNumber,
            state = output.state,
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnTerminate { alarmOutputsCommandDisposable?.dispose() }
            ?.subscribe ({
                // Any result that is not a Boolean true, including null, is treated as a failed
                // command.
                val success = (it as? Boolean) ?: false
                if (success) {
                    if (isSwitchType)
                        buttonCallback()
                    else
                        _updateAlarmOutputsToggleButtonLiveData.value = true

                    _messageLiveEvent.value = if (output.state == 1) R.string.alarm_output_activated else R.string.alarm_output_deactivated

                    if (isPulse) {
                        // turn the pulse output off again once its timer runs out
                        var timerDisposable: Disposable? = null
                        // A null timer counts as 0 seconds, so the off command goes out right
                        // away. The resent copy has state 0, which makes isPulse false and stops
                        // the chain after one round.
                        timerDisposable = Single.timer((output.timer ?: 0).toLong(), TimeUnit.SECONDS)
                            .subscribe { _ ->
                                sendAlarmOutputCommand(
                                    deviceId,
                                    output.copy(state = 0),
                                    selectedOutputIndex,
                                    buttonCallback
                                )
                                timerDisposable?.dispose()
                            }

                    }
                } else {
                    _messageLiveEvent.value = R.string.operation_default_error_try_again
                }
            }, {
                val errorMessage = if (it.isNetSDKErrorNotAuthorized())
                    R.string.you_not_authorized
                else
                    R.string.operation_default_error_try_again

                _messageLiveEvent.value = errorMessage

                // The toggle is refreshed on failure too, the same way as on success, so the
                // button is updated either way.
                if (isSwitchType)
                    buttonCallback()
                else
                    _updateAlarmOutputsToggleButtonLiveData.value = true
            })
    }

    /**
     * Produces one item per device on screen that has a non-empty local alarm output list, plus
     * one item per multibox, and the combined list is passed through sortItems.
     */
    fun getAlarmOutputsList(): List<AlarmOutputItem> =
        sortItems(mutableListOf<AlarmOutputItem>().also {
            getVideoDevicesOnScreen.forEach { videoDevice ->
                val videoDeviceModel = videoDevice.getVideoDeviceModel

                videoDeviceModel.localAlarm?.outputs?.let { outputs ->
                    if (outputs.isNotEmpty())
                        it.add(
                            AlarmOutputItem(
                                videoDevice.getDeviceId,
                                videoDeviceModel.name,
                                AlarmOutputType.LOCAL_ALARM,
                                outputs,
                                null,
                                GuardianApplication.applicationContext()
                                    .getString(R.string.local_alarm),
                                true,
                                true
                            )
                        )
                }

                videoDeviceModel.multiboxes?.let { multiboxesList ->
                    multiboxesList.forEach { multiboxModel ->
                        it.add(
                            AlarmOutputItem(
                                videoDevice.getDeviceId,
                                videoDeviceModel.name,
                                AlarmOutputType.MULTIBOX,
                                null,
                                multiboxModel,
                                multiboxModel.name,
                                true,
                                true
                            )
                        )
                    }
                }
            }
        })
}
