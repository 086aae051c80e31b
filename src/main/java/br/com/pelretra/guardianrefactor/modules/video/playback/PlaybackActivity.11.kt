package br.com.pelretra.guardianrefactor.modules.video.playback

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchActivity
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.gps.GpsActivity
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
import br.com.pelretra.guardianrefactor.modules.video.videoControls.SelectSpeedListener
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertsControllerContainer
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.ConfirmDeleteDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.EditTextDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.MessageDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectEventTypeDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectIntervalDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.SelectSpeedDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.TryAgainDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.WarnDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.SelectChannelsDialog
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.EnumMap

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

    /**
     * Starts from the persisted scale. onIntervalSelected writes it back, so the choice carries
     * over to the next opening.
     */
    private var timelineInterval: TimelineInterval = PreferencesHelper.lastSelectedTimelineScale

    private val advancedSearchActivityResultCb: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private fun updateAdapter() {
        // Only MosaicAdapter and PlayersAdapter receive the channel list. A null or any other
        // adapter is left as it is.
        when (val adapter = binding.playerViewPager.adapter) {
            is MosaicAdapter -> adapter.updateChannels(viewModel.allChannelsList)
            is PlayersAdapter -> adapter.updateChannels(viewModel.allChannelsList)
            else -> {}
        }
    }

    private val toastQueue = mutableListOf<Toast>()

    /**
     * On Android R and later, toasts go through a queue so that rapid errors do not replace each
     * other. Older versions fall back to showToast, because Toast.Callback needs API 30.
     */
    private fun setupErrorToast(messageErrorToDisplay: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(this, messageErrorToDisplay, Toast.LENGTH_SHORT).apply {
                // Shows queued toasts one after another
                addCallback(
                    object : Toast.Callback() {
                        override fun onToastHidden() {
                            // Inside the callback object, this@apply is the toast being hidden,
                            // not the callback. The toast removes itself and then shows the next
                            // one still waiting, if any.
                            toastQueue.remove(this@apply)
                            toastQueue.firstOrNull()?.show()
                            super.onToastHidden()
                        }
                    },
                )
                // The emptiness check must come before the add. Otherwise the queue is never empty
                // at this point and the first toast would never show. Later toasts only show from
                // onToastHidden of the one before.
                if (toastQueue.isEmpty()) {
                    show()
                }
                toastQueue.add(this)
            }
        } else {
            showToast(messageErrorToDisplay)
        }
    }

    override fun onNewTimeSet(timestamp: Long) {
        viewModel.onNewTimeSet(timestamp)
    }

    override fun onTimelineIntervalClicked(selectedInterval: TimelineInterval) {
        showDialogFragment(
            SelectIntervalDialog.newInstance(selectedInterval),
            "SelectIntervalDialog",
        )
    }

    override fun onTimelineDateClicked(dateInMillis: Long) {
        // The timeline gives epoch milliseconds. They are turned into a local date-time in the
        // device's default zone, so the calendar opens on the day the user sees.
        val datetime =
            LocalDateTime.ofInstant(
                Instant.ofEpochMilli(dateInMillis),
                ZoneOffset.systemDefault(),
            )

        showDialogFragment(
            CalendarDialog
                .newInstance(
                    targetDate = datetime,
                    disableFutureDates = viewModel.isSingleView,
                    showNowButton = viewModel.isSingleView,
                    viewHighlightDates = viewModel.recordedDays.first,
                ),
            "CalendarDialog",
        )
    }

    override fun onTimelineEventTypeClicked(selectedEvents: EnumMap<EventType, Boolean>) {
        // Filtering by event type is limited to single view. In any other view only a toast is
        // shown.
        if (!viewModel.isSingleView) {
            showToast(getString(R.string.feature_available_in_single_view))
        } else {
            showDialogFragment(
                SelectEventTypeDialog.newInstance(
                    binding.timelineLayout.showEventType,
                ),
                "SelectEventTypeDialog",
            )
        }
    }

    override fun onTrimVideoClicked() {
        showDialogFragment(
            TrimVideoBottomSheet(
                viewModel.timelineCurrentTime,
                viewModel.recordedDays.first,
            ).apply {
                setListener(this@PlaybackActivity)
            },
            "TrimVideoBottomSheet",
        )
    }

    override fun onPtzButtonClicked() {
        FirebaseAnalyticsHelper.sendPtzControllerEvent()
        bottomLayoutStateMachine(BottomLayout.PTZ)
    }

    override fun onGpsButtonClicked() {
        bottomLayoutStateMachine(BottomLayout.GPS)
    }

    override fun onAdvancedSearchClicked() {
        val intent = Intent(this, AdvancedSearchActivity::class.java)

        // Channels are only passed in single view. The extra is omitted when there is no visible
        // channel or it has no channelPair.
        if (viewModel.isSingleView) {
            viewModel.firstVisibleChannel?.second?.channelPair?.let {
                intent.putExtra("SELECTED_CHANNELS", it)
            }
        }

        advancedSearchActivityResultCb.launch(intent)
    }

    override fun onPlayerButtonClicked() {
        // Does nothing when no channel is visible, so no analytics event is sent and the button
        // stays enabled.
        if (viewModel.firstVisibleChannel?.second == null) return

        // Reports the state being switched to, which is the opposite of the current isPlaying.
        FirebaseAnalyticsHelper.sendVideoPlayPauseEvent(!binding.timelineLayout.isPlaying)
        // Disabled before the request. This method does not re-enable it.
        binding.timelineLayout.enablePlayerButton(false)
        viewModel.playOrPauseChannels()
    }

    override fun onLiveButtonClicked() {
        FirebaseAnalyticsHelper.sendGoToLiveEvent()

        viewModel.goLiveMode()
    }

    override fun onFrameAdvanceClicked() {
        FirebaseAnalyticsHelper.sendVideoFrameAdvanceEvent()

        viewModel.runSingleViewOperation(ChannelOperation.FRAME_ADVANCE)
    }

    override fun onAdvanceSpinnerClicked(speed: PlaybackSpeed) {
        showDialogFragment(
            SelectSpeedDialog
                .newInstance(speed),
            "SelectSpeedDialog",
        )
    }

    override fun onTimelineClicked() {
        viewModel.onTimelineClicked()
    }

    override fun onIntervalSelected(interval: TimelineInterval) {
        timelineInterval = interval
        PreferencesHelper.lastSelectedTimelineScale = interval
        binding.timelineLayout.setInterval(interval)
        FirebaseAnalyticsHelper.sendVideoIntervalSelectedEvent(interval)
    }

    override fun onEventsSelected(eventsType: Set<EventType>) {
        binding.timelineLayout.setShowEventType(eventsType)
        FirebaseAnalyticsHelper.sendSelectedRecordTypesEvent()
    }

    override fun onTimelineButtonPressed() {
        bottomLayoutStateMachine(BottomLayout.TIMELINE)
        setupAlertsButtonState()
    }

    /**
     * Called from JavaScript running in the map WebView.
     */
    @JavascriptInterface
    fun onFullScreenTapped() {
        val intent =
            Intent(this, GpsActivity::class.java).apply {
                // putStringArrayListExtra requires an ArrayList, hence the copy of
                // vehicleDevicesIds.
                putStringArrayListExtra("DEVICES_ID", ArrayList(viewModel.vehicleDevicesIds))
            }
        startActivity(intent)
    }

    @JavascriptInterface
    fun onCopyrightTapped() {
        val lang = LanguageHelper.getPelretraAccountLocale()
        val url =
            Uri
                .parse("https://www.openstreetmap.org/")
                .buildUpon()
                .appendQueryParameter("lang", lang)
                .build()
        val intent = Intent(Intent.ACTION_VIEW, url)
        startActivity(intent)
    }

    @JavascriptInterface
    fun onDownloadMapError() {
        // A failed map download leaves GPS mode and returns to the timeline layout.
        bottomLayoutStateMachine(BottomLayout.TIMELINE)
        showToast(this.getString(R.string.gps_download_map_error))
    }

    override fun onInputSubmitted(dontShowMessageAgain: Boolean) {
        viewModel.onWarnDialogSubmitted(dontShowMessageAgain)
    }

    override fun tryAgainListenerOnPositiveButtonClicked() {
        viewModel.onBookmarkUpdateRetry()
    }

    override fun onSpeedSelected(value: PlaybackSpeed) {
        FirebaseAnalyticsHelper.sendChangePlaybackSpeedEvent(value)
        // Both the current timeline speed and the newly chosen one are passed.
        viewModel.runSingleViewOperation(
            ChannelOperation.CHANGE_SPEED,
            binding.timelineLayout.currentSpeed,
            value,
        )
    }
}
