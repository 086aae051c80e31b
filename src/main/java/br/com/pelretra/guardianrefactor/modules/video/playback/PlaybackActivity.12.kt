package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.alarmOutputs.AlarmOutputsPlaybackAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.pgmControls.PgmControlsAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.videoControls.SelectSpeedListener
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertsControllerContainer
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDeleteDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectEventTypeDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectIntervalDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.TryAgainDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.WarnDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.SelectChannelsDialog
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId

class PlaybackActivity :
    BaseActivity(),
    PlaybackListener,
    AlarmOutputsListener,
    TimelineContainer.TimelineListener,
    PtzContainer.PtzListener,
    GpsPlaybackContainer.GpsListener,
    ChannelAlertsControllerContainer.AlertsListener,
    TrimVideoBottomSheet.BottomSheetTrimVideoListener,
    AlarmsContainer.AlarmControlsListener,
    SelectIntervalDialog.SelectIntervalListener,
    SelectEventTypeDialog.SelectEventTypeListener,
    SelectSpeedListener,
    MessageDialog.MessageDialogListener,
    WarnDialog.SubmitInputListener,
    EditTextDialog.SubmitInputListener,
    SelectChannelsDialog.SelectChannelListener,
    ConfirmDeleteDialog.DeleteListener,
    TryAgainDialog.TryAgainListener,
    GridSelectionDialog.GridSelectionDialogListener,
    CalendarDialog.CalendarDialogListener {

    lateinit var binding: ActivityPlaybackBinding
    lateinit var viewModel: PlaybackViewModel

    private var alarmOutputsPlaybackAdapter: AlarmOutputsPlaybackAdapter? =
        null

    private var pgmControlsAdapter: PgmControlsAdapter? = null

    /**
     * If the layout has no alarmsOutputs section, the adapter is still created and stored but
     * never attached to a list.
     */
    private fun setupAlarmPlaybackAdapter() {
        val adapter = AlarmOutputsPlaybackAdapter(
            actionListener = this
        )
        adapter.setAlarmOutputItemList(viewModel.alarmOutputs)
        alarmOutputsPlaybackAdapter = adapter
        binding.alarmsOutputs?.alarmOutputListRecyclerView?.adapter =
            alarmOutputsPlaybackAdapter
    }

    override fun onInputSubmitted(
        text: String,
        id: Int?
    ) {
        viewModel.onSaveBookmarkName(text)
    }

    override fun onDeleteItemConfirmed(
        id: Int?,
        type: HomeItemType
    ) {
        viewModel.onRemoveBookmark()
    }

    override fun onGridSelected(
        size: Int
    ) {
        viewModel.updateGridSize(size)
    }

    override fun onShareButtonClicked(
        eventStartTime: Long?,
        eventEndTime: Long?
    ) {
        // If either end of the event is missing, the click is ignored without any message.
        if (eventStartTime != null && eventEndTime != null) {
            viewModel.downloadOrShareVideo(
                countStartTime = eventStartTime,
                countEndTime = eventEndTime,
                shouldDownload = false
            )
        }
    }

    override fun onDownloadButtonClicked(
        eventStartTime: Long?,
        eventEndTime: Long?
    ) {
        if (eventStartTime != null && eventEndTime != null) {
            checkStoragePermission {
                viewModel.downloadOrShareVideo(
                    countStartTime = eventStartTime,
                    countEndTime = eventEndTime,
                    shouldDownload = true
                )
            }
        }
    }

    override fun onControlsPressed() {
        val tmpAlarmDevices = viewModel.alarmDevices
        // A fresh adapter is built on every press, and only when at least one device has PGMs;
        // otherwise the error dialog is shown and the layout does not change.
        if (tmpAlarmDevices != null && tmpAlarmDevices.any { it.getPgms.isNotEmpty() }) {
            pgmControlsAdapter = PgmControlsAdapter(tmpAlarmDevices, this)
            binding.pgms?.devicesList?.let { it ->
                it.adapter = pgmControlsAdapter
                it.setHasFixedSize(true)
            }
            bottomLayoutStateMachine(BottomLayout.PGM)
        } else {
            showErrorDialog(
                messageRes = R.string.no_devices_with_pgm,
                buttonRes = R.string.understood
            )
        }
    }

    override fun onAlarmOutputsPressed() {
        // Checks run in this order: first whether any channel on screen has alarm outputs, then,
        // only in single view, whether the visible device is connected. Multi-view skips the
        // connection check.
        if (!viewModel.hasChannelsOnScreenWithAlarmOutputs) {
            showErrorDialog(
                messageRes = R.string.no_devices_with_alarm_outputs,
                buttonRes = R.string.understood
            )
            return
        }

        if (viewModel.isSingleView()) {
            val device = viewModel.firstVisibleDevice

            if (device == null || !device.isConnected()) {
                showToast(getString(R.string.connection_failure))
                return
            }
        }

        // The adapter is built on the first press and reused afterwards; each press only refreshes
        // its list and the output states.
        if (alarmOutputsPlaybackAdapter == null) setupAlarmPlaybackAdapter()

        alarmOutputsPlaybackAdapter?.updateOutputsList(viewModel.alarmOutputsList.toMutableList())
        viewModel.updateAlarmOutputsStates()
        bottomLayoutStateMachine(BottomLayout.ALARM)
    }

    override fun onAlarmOutputPressed(
        index: Int,
        isExpanded: Boolean,
        hasError: Boolean,
        hasPermission: Boolean
    ) {
        // The permission check comes first, so a user without permission sees that message even
        // when the output also has an error.
        when {
            !hasPermission -> showToast(getString(R.string.you_not_authorized))
            hasError -> showToast(getString(R.string.operation_default_error))
            else -> {
                alarmOutputsPlaybackAdapter?.setExpandedDevicePosition(
                    if (isExpanded) index else null
                )
                binding.alarmsOutputs?.alarmOutputListRecyclerView?.scrollToPosition(index)
            }
        }
    }

    override fun onOutputStateChanged(
        deviceId: String,
        output: GenericOutputAlarm,
        selectedAlarmOutputIndex: Int,
        buttonCallback: () -> Unit
    ) {
        viewModel.sendAlarmOutputCommand(
            deviceId = deviceId,
            output = output,
            outputId = selectedAlarmOutputIndex,
            buttonCallback = buttonCallback
        )
    }

    override fun onTrimDateChanged(
        selectedMonth: YearMonth,
        callback: (List<HighlightDatesModel>) -> Unit
    ) {
        viewModel.onDateChange(
            month = selectedMonth,
            callback = callback
        )
    }

    /**
     * Both the trim sheet and the calendar dialog ask for the highlighted dates of a month through
     * the same view model call.
     */
    override fun onDateChange(
        selectedMonth: YearMonth,
        callback: (List<HighlightDatesModel>) -> Unit
    ) {
        viewModel.onDateChange(
            month = selectedMonth,
            callback = callback
        )
    }

    override fun onPositiveButtonCLicked(selectedDate: LocalDateTime) {
        // The picked local date and time is read in the device's default time zone, so the same
        // picked value yields different epoch milliseconds on devices set to different zones.
        viewModel.onNewTimeSet(selectedDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
        FirebaseAnalyticsHelper.sendSelectedRecordDateEvent()
    }

    /**
     * These dialog events need no action here.
     */
    override fun messageDialogListenerOnPositiveButtonClicked() {}

    override fun onNegativeButtonClicked() {}

    override fun onDismiss() {}

    override fun tryAgainListenerOnNegativeButtonClicked() {}
    /**
     * With exactly one channel, the pair replaces the grid slot at position; if position is null
     * nothing is replaced, yet the analytics event, adapter refresh and alerts button setup still
     * run. Zero or several channels go to addChannels.
     */
    override fun onChannelsSelected(channels: List<ChannelPair>, position: Int?) {
        val multiple = channels.size

        if (multiple == 1) {
            position?.let {
                viewModel.updateChannel(Pair(it, ChannelHelper(channels.first())), true)
            }
        } else {
            viewModel.addChannels(channels, position)
        }

        FirebaseAnalyticsHelper.sendAddedChannelsToGridEvent(multiple)
        updateAdapter()

        if (viewModel.currentLayout.isGps()) {
            // Subscriptions are per device, so duplicate device ids are collapsed first: three
            // channels from two devices give two subscribe calls.
            channels.map { it.deviceId }.distinct().forEach { deviceId ->
                viewModel.handleGpsSubscribe(true, deviceId)
            }
        }

        setupAlertsButton()
    }

    companion object
}
