package br.com.pelretra.guardianrefactor.modules.video.playback

import android.content.Intent
import android.view.Menu
import android.view.View
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.dashboard.DashboardActivity
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.alarmOutputs.AlarmOutputsPlaybackAdapter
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
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import java.io.Serializable

class PlaybackActivity : BaseActivity(),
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
     * Stays null until the options menu is created, so menu updates that arrive earlier are
     * skipped.
     */
    private var menu: Menu? = null

    private var alarmOutputsPlaybackAdapter: AlarmOutputsPlaybackAdapter? = null

    // Wires the view model's live data to the timeline, the toolbar, the dialogs and the alarm outputs list.
    private fun setupObservers() {
        viewModel.downloadLiveEvent.observe(this, this::setupSnackbar)
        viewModel.shareLiveEvent.observe(this) {
            // A null uri produces no share chooser.
            it?.let { uri ->
                startFileShareChooser(uri)
            }
        }
        viewModel.shareOrDownloadErrorliveEvent.observe(this) {
            showToast(getString(it))
        }
        viewModel.loadingLiveData.observe(this) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }

        viewModel.singleViewLiveData.observe(this) { show ->
            binding.timelineLayout.setSingleView(show)
        }

        viewModel.currentGridSizeLiveData.observe(this) {
            binding.timelineLayout.setCurrentGridSize(it)
        }

        viewModel.errorMessageLiveEvent.observe(this) {
            // The text from first is joined directly to the resource string, with no separator.
            setupErrorToast("${it.first}${getString(it.second)}")
        }
        viewModel.errorDialogLiveEvent.observe(this) {
            showErrorDialog(errorRes = it)
        }
        viewModel.channelsLiveData.observe(this) {
            val (deviceToken, channelList, singleView, gridSize, currentPosition) = it
            // The landscape timeline state is reapplied before the channel views are rebuilt, so
            // the new views start from it.
            if (binding.timeLineContainer.visibility == View.VISIBLE) setLandscapeTimelineState()
            if (singleView) {
                setupSingleChannelView(
                    deviceToken,
                    channelList,
                    currentPosition
                )
            } else {
                setupMultipleChannelsView(
                    deviceToken,
                    channelList,
                    gridSize,
                    currentPosition
                )
            }
            // The remove-channels item shows only in single view. Before the menu exists this
            // update is dropped.
            menu?.findItem(R.id.removeChannels)?.isVisible = singleView

        }
        viewModel.enableTimelineLiveData.observe(this) {
            binding.timelineLayout.enableTimeline(it)
        }

        viewModel.timelineScrollLiveData.observe(this) {
            val (time, animate) = it
            // A time of zero or less is ignored and the timeline stays where it is.
            if (time > 0) {
                binding.timelineLayout.scrollTimelineTo(time, animate)
            }
        }

        viewModel.updateTimelineEventsLiveData.observe(this) {
            // A null list clears every event on the timeline instead of keeping the old ones.
            if (it != null) {
                binding.timelineLayout.setEventsList(it)
            } else {
                binding.timelineLayout.clearEventsList()
            }
        }

        viewModel.removeTimelineEventsLiveData.observe(this) {
            binding.timelineLayout.removeEventsByChannel(it)
        }
        viewModel.singleChannelOptionsLiveEvent.observe(this) {
            // Single-channel options are shown only in portrait.
            if (!isLandscape()) {
                setupSingleOptions(it, viewModel.currentVideoMode)
            }
        }
        viewModel.showSnackbarLiveEvent.observe(this, this::setupSnackbar)
        viewModel.isRecordingLiveData().observe(this) {
            binding.timelineLayout.setRecording(it)
            // Paging between channels is turned off for as long as recording lasts.
            binding.playerViewPager.isUserInputEnabled = !it
            setupRecordButton()
        }
        viewModel.isStreamQualityHDLiveEvent().observe(this) {
            setupHDButton(it)
        }
        viewModel.channelAudioStateLiveData.observe(this) {
            setupAudioButtons(it)
        }
        viewModel.showGrid16WarnLiveEvent.observe(this) {
            showWarnDialog()
        }
        viewModel.videoControlsLiveEvent.observe(this) { (state, showScrollButtons) ->
            binding.timelineLayout.setVideoMode(viewModel.currentVideoMode)
            binding.timelineLayout.updateVideoControlsStatus(state, showScrollButtons)
            updateLandscapeVideoOptions(state)
        }
        viewModel.isPlayingLiveEvent().observe(this) {
            binding.timelineLayout.setIsPlayingState(it)
            // Every play-state change re-enables the player button.
            binding.timelineLayout.enablePlayerButton(true)
            if (isLandscape()) {
                updatePlayerButtonIcon(it)
            }
        }
        viewModel.isSpeedChangedLiveEvent().observe(this) {
            if (isLandscape()) {
                updatedVideoAdvanceButtonIcon(it)
            }
            binding.timelineLayout.setSpeed(it)
        }
        viewModel.showTrashCanLiveData.observe(this) {
            val isSingleView = viewModel.isSingleView()
            binding.playerViewPager.isUserInputEnabled = isSingleView || !it
            menu?.updateTrashCanVisibility(it)
        }
        viewModel.messageLiveEvent.observe(this) {
            showToast(getString(it))
        }
        viewModel.onUpdateTitleLiveEvent.observe(this) { (name, isBookmarkContext) ->
            title = if (isBookmarkContext) {
                getString(R.string.bookmark_name, name)
            } else {
                name ?: getString(R.string.cameras)
            }
        }
        viewModel.onRemoveBookmarkLiveEvent.observe(this) { bookmarkId ->
            val intent = Intent(this, DashboardActivity::class.java)
            // With CLEAR_TOP, if a DashboardActivity is already in the task, the activities above
            // it are finished instead of a new one being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("BOOKMARK_ID", bookmarkId)
            // The extra needs a Serializable; the cast throws if the list type is not one.
            intent.putExtra("BOOKMARK_ID_LIST", viewModel.bookmarkIdList as Serializable)
            startActivity(intent)
        }
        viewModel.isBookmarkContextLiveEvent().observe(this) {
            menu?.showBookmarkItems()
        }
        viewModel.bookmarkUpdateFailedLiveEvent.observe(this) {
            showFailedBookmarkUpdateDialog()
        }
        viewModel.closePtzLayout.observe(this) {
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }
        viewModel.ptzCommandResultLiveEvent.observe(this) {
            showToast(
                getString(
                    if (it) R.string.ptz_command_success
                    else R.string.ptz_command_error
                )
            )
        }
        viewModel.onSingleChannelClick.observe(this) {
            val (index, fromPtz) = it
            val isLandscape = isLandscape()
            // In landscape with the options panel hidden, a tap only brings the toolbar back and
            // does not select the channel.
            if (isLandscape && binding.optionsFrameLayout.visibility != View.VISIBLE) {
                showToolbar()
                return@observe
            }
            // Taps from outside PTZ go to the view model; a PTZ tap only shows the toolbar.
            if (!fromPtz) {
                viewModel.onClickChannel(index)
                return@observe
            }
            showToolbar()
        }
        viewModel.gpsDataLiveData.observe(this, this::setupGps)
        viewModel.alarmOutputsErrorLiveData.observe(this) { error ->
            showErrorDialog(
                errorRes = error,
                buttonRes = R.string.understood
            )
            // After an alarm outputs error the bottom area returns to the timeline.
            bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }
        viewModel.alarmOutputsListLiveData.observe(this) { outputsList ->
            alarmOutputsPlaybackAdapter?.updateOutputsList(outputsList.toMutableList())
        }
        viewModel.updateAlarmOutputsToggleButtonLiveData.observe(this) {
            // The whole outputs list is redrawn for a single toggle change.
            alarmOutputsPlaybackAdapter?.notifyDataSetChanged()
        }
    }
}
