package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.core.view.children
import androidx.core.view.isVisible
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.databinding.ItemMultipleVideosOptionsBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSingleVideoOptionsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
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
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import kotlin.Pair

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
    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null
    private var multipleVideoOptionsBinding: ItemMultipleVideosOptionsBinding? = null
    lateinit var viewModel: PlaybackViewModel

    private fun setupMultipleChannelsView(
        currentChannelsList: List<Pair<Int, ChannelHelper>>,
        oldChannelsList: List<Pair<Int, ChannelHelper>>,
        layoutSize: Int,
        selectedChannelId: Int
    ) {
        // A multi-channel grid cannot show the PTZ bottom panel, so the panel falls back to the
        // timeline.
        if (viewModel.currentLayout.isPtz())
            bottomLayoutStateMachine(BottomLayout.TIMELINE)

        // The options bar is inflated only the first time; later calls reuse it.
        multipleVideoOptionsBinding ?: setupMultipleVideosOptions()
        updateGridButtonsStatus(layoutSize)

        MosaicAdapter(currentChannelsList, layoutSize, this).apply {
            binding.playerViewPager.adapter = this
            // After the grid's data changes, the PTZ, alarm and PGM panels are replaced by the
            // timeline.
            registerAdapterDataObserver(getPlayerAdapterDataChangeObserver {
                if (viewModel.currentLayout.isPtz() || viewModel.currentLayout.isAlarm() || viewModel.currentLayout.isPgm())
                    bottomLayoutStateMachine(BottomLayout.TIMELINE)
            })
            // The page is looked up on the new adapter, so the pager opens on the page holding the
            // selected channel.
            val currentPage = this.getPage(selectedChannelId)
            setupVpPagination(currentPage, oldChannelsList)
        }
        // Trimming is enabled only in single view.
        binding.timelineLayout.disableOrEnableTrimButton(viewModel.isSingleView())
    }

    private fun setupMultipleVideosOptions() {
        // The single-video options are hidden and released before the multi-video bar is attached,
        // so only one bar is in optionsFrameLayout.
        singleVideoOptionsBinding?.apply {
            root.isVisible = false
            singleVideoOptionsBinding = null
        }

        // Passing true attaches the inflated bar to optionsFrameLayout.
        multipleVideoOptionsBinding = ItemMultipleVideosOptionsBinding.inflate(
            layoutInflater, binding.optionsFrameLayout, true
        ).apply {
            showToolbar()

            // Views reached with ?. are missing from some layout variants, so ViewBinding makes
            // them nullable. While recording, these actions only show a tip.
            playPauseButton?.setOnClickListener {
                if (isRecording()) {
                    showToast(getString(R.string.stop_record_video_tip))
                } else {
                    showToolbar()
                    viewModel.playOrPauseChannels()
                }
            }
            grid4Button.setOnClickListener {
                showToolbar()
                // If the timeline is open, setLandscapeTimelineState runs before the grid size
                // changes.
                if (binding.timeLineContainer.isVisible) setLandscapeTimelineState()
                viewModel.updateGridSize(4)
            }
            grid9Button.setOnClickListener {
                showToolbar()
                if (binding.timeLineContainer.isVisible) setLandscapeTimelineState()
                viewModel.updateGridSize(9)
            }
            grid16Button.setOnClickListener {
                showToolbar()
                if (binding.timeLineContainer.isVisible) setLandscapeTimelineState()
                viewModel.updateGridSize(16)
            }
            landscapeTimelineButton?.setOnClickListener {
                if (isRecording()) {
                    showToast(getString(R.string.stop_record_video_tip))
                } else {
                    binding.timelineLayout.reloadTimeline()
                    setLandscapeTimelineState()
                }
            }
            liveButtonLand?.setOnClickListener {
                if (isRecording()) {
                    showToast(getString(R.string.stop_record_video_tip))
                } else {
                    if (!isPlayback()) showToast(getString(R.string.feature_available_in_playback))
                    else {
                        showToolbar()
                        // Speed goes back to X1 before switching to live. Going live is allowed
                        // only from playback.
                        binding.timelineLayout.setSpeed(PlaybackSpeed.X1)
                        viewModel.goLiveMode()
                    }
                }
            }
            fullscreenButton.setOnClickListener {
                if (isRecording()) {
                    showToast(getString(R.string.stop_record_video_tip))
                } else {
                    changeOrientation()
                }
            }
        }
    }

    private fun updateGridButtonsStatus(viewSize: Int) {
        multipleVideoOptionsBinding?.apply {
            // The button for the current grid size gets false, the others true. The landscape
            // timeline and live buttons show only on the 4-channel grid.
            when (viewSize) {
                4 -> {
                    updateButtonStatus(grid4Button, false, false)
                    updateButtonStatus(grid9Button, true, false)
                    updateButtonStatus(grid16Button, true, false)
                    landscapeTimelineButton?.isVisible = true
                    liveButtonLand?.isVisible = true
                }

                9 -> {
                    updateButtonStatus(grid4Button, true, false)
                    updateButtonStatus(grid9Button, false, false)
                    updateButtonStatus(grid16Button, true, false)
                    landscapeTimelineButton?.isVisible = false
                    liveButtonLand?.isVisible = false
                }

                16 -> {
                    updateButtonStatus(grid4Button, true, false)
                    updateButtonStatus(grid9Button, true, false)
                    updateButtonStatus(grid16Button, false, false)
                    landscapeTimelineButton?.isVisible = false
                    liveButtonLand?.isVisible = false
                }

                else -> root.children.forEach { updateButtonStatus(it, true) }
            }
            // In landscape, each grid update hides the timeline and restores the gradient
            // background.
            resetTimelineVisibility()
        }
    }

    private fun resetTimelineVisibility() {
        if (isLandscape()) {
            binding.apply {
                timeLineContainer.isVisible = false
                optionsFrameLayout.setBackgroundColor(0)
                optionsFrameLayout.setBackgroundResource(R.drawable.landscape_gradient_bg)
            }
        }
    }

    private fun getCurrentChannelsList(): List<Pair<Int, ChannelHelper?>> {
        val oldList = viewModel.allChannelsList
        val newList: MutableList<Pair<Int, ChannelHelper?>> = oldList.toMutableList()
        val lastIdChannelList =
            oldList.lastOrNull()?.first ?: -1
        // Fill the gaps between channel ids with empty placeholders
        if (oldList.size != lastIdChannelList + 1 && lastIdChannelList >= 0) {
            for (i in 0..lastIdChannelList) {
                // Inserting at i keeps newList[i].first == i for every index already visited.
                if (i < newList[i].first) {
                    newList.add(i, Pair<Int, ChannelHelper?>(i, null))
                }
            }
        }
        return newList
    }

}
