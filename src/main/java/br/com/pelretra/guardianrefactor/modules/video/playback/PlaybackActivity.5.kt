package br.com.pelretra.guardianrefactor.modules.video.playback

import android.view.Menu
import androidx.core.view.children
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemMultipleVideosOptionsBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSingleVideoOptionsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.gridDialog.GridSelectionDialog
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.AudioViewState
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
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
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode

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

    /**
     * Null when that options layout isn't in use. Every access goes through a safe call, so
     * updates to an absent layout do nothing.
     */
    private var multipleVideoOptionsBinding: ItemMultipleVideosOptionsBinding? = null
    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null

    lateinit var viewModel: PlaybackViewModel


    private fun updateTrashCanVisibility(menu: Menu, isVisible: Boolean) {
        // The safe call skips menus that don't contain this item.
        menu.findItem(R.id.removeChannels)?.isVisible = isVisible
    }


    /**
     * The single save item is hidden and the whole bookmark group is shown in its place.
     */
    private fun showBookmarkItems(menu: Menu) {
        menu.findItem(R.id.saveBookmark).isVisible = false
        menu.setGroupVisible(R.id.bookmarkGroup, true)
    }

    private fun showFailedBookmarkUpdateDialog() {
        val dialog = TryAgainDialog.newInstance(
            errorTitle = R.string.default_error_title,
            errorMessage = R.string.cant_update_bookmark_channels
        )
        showDialogFragment(dialog, "TryAgainDialog")
    }

    private fun showWarnDialog() {
        val dialog = WarnDialog.newInstance(false, R.string.grid_16_warning)
        showDialogFragment(dialog, "WarnDialog")
    }


    /**
     * The title and button text have defaults, so callers usually pass only errorRes.
     */
    private fun showErrorDialog(
        titleRes: Int = R.string.default_error_title,
        errorRes: Int,
        buttonTitle: Int = R.string.understood
    ) {
        val dialog = MessageDialog.newInstance(
            messageTitle = titleRes,
            message = errorRes,
            buttonTitleRes = buttonTitle
        )
        showDialogFragment(dialog, "MessageDialog", true)
    }


    /**
     * Speaker and two-way audio are never both shown as on. PROCESSING only disables both buttons
     * and leaves their icons and click listeners as the last state set them.
     */
    private fun setupAudioButtons(state: AudioViewState) {
        when (state) {
            AudioViewState.IDLE -> {
                setupSpeakerButton(false)
                setupTwoWayAudioButton(false)
            }

            AudioViewState.PROCESSING -> {
                singleVideoOptionsBinding?.apply {
                    updateButtonStatus(speakerButton, false)
                    updateButtonStatus(microphoneButton, false)
                }
            }

            AudioViewState.CHANNEL_ENABLED -> {
                setupSpeakerButton(true)
                setupTwoWayAudioButton(false)
            }

            AudioViewState.TWO_WAY_ENABLED -> {
                setupSpeakerButton(false)
                setupTwoWayAudioButton(true)
            }
        }
    }

    /**
     * Both option layouts are updated because either one may be the one in use.
     */
    private fun updatePlayerButtonIcon(isPlaying: Boolean) {
        val playPauseDrawable =
            if (isPlaying) R.drawable.ic_pause_landscape else R.drawable.ic_play_landscape
        singleVideoOptionsBinding?.playPauseButton?.apply { setImageResource(playPauseDrawable) }
        multipleVideoOptionsBinding?.playPauseButton?.apply { setImageResource(playPauseDrawable) }
    }

    private fun setupSpeakerButton(isAudioEnabled: Boolean) {
        singleVideoOptionsBinding?.speakerButton?.apply {
            // Disabled while recording; the click handler repeats the check and shows a tip
            // instead.
            updateButtonStatus(this, !isRecording())
            val audioOperation: ChannelOperation
            // The operation is fixed when the listener is attached, so a click always requests the
            // opposite of the state passed in. The listener is replaced on every audio state
            // update.
            if (isAudioEnabled) {
                setImageResource(R.drawable.ic_guardian_audio_on)
                audioOperation = ChannelOperation.DISABLE_AUDIO
            } else {
                setImageResource(R.drawable.ic_guardian_audio_off)
                audioOperation = ChannelOperation.ENABLE_AUDIO
            }
            setOnClickListener {
                if (isRecording()) {
                    this@PlaybackActivity.showToast(getString(R.string.stop_record_video_tip))
                } else if (!viewModel.isPlayingSingleView()) {
                    this@PlaybackActivity.showToast(getString(R.string.video_required))
                } else {

                    // The analytics event is sent only when turning audio on, not when turning it
                    // off.
                    if(!isAudioEnabled) {
                        FirebaseAnalyticsHelper.sendVideoAudioEvent()
                    }

                    viewModel.runSingleViewOperation(audioOperation)
                    this@PlaybackActivity.showToolbar()
                }
            }
        }
    }

    private fun setupTwoWayAudioButton(isTwoWayAudioEnabled: Boolean) {
        singleVideoOptionsBinding?.microphoneButton?.apply {
            updateButtonStatus(this, !isRecording())
            val audioOperation: ChannelOperation
            if (isTwoWayAudioEnabled) {
                setImageResource(R.drawable.ic_guardian_microphone)
                audioOperation = ChannelOperation.DISABLE_TWO_WAY_AUDIO
            } else {
                setImageResource(R.drawable.ic_guardian_microphone_off)
                audioOperation = ChannelOperation.ENABLE_TWO_WAY_AUDIO
            }
            setOnClickListener {
                if (isRecording()) {
                    this@PlaybackActivity.showToast(getString(R.string.stop_record_video_tip))
                } else if (isPlayback()) {
                    this@PlaybackActivity.showToast(
                        getString(R.string.feature_available_in_live_view)
                    )
                } else if (!viewModel.isPlayingSingleView()) {
                    this@PlaybackActivity.showToast(getString(R.string.video_required))
                } else {

                    // Only enabling needs the record-audio permission; disabling runs straight
                    // away.
                    if (audioOperation == ChannelOperation.ENABLE_TWO_WAY_AUDIO) {
                        checkRecordAudioPermission {
                            viewModel.runSingleViewOperation(audioOperation)
                        }
                    } else {
                        viewModel.runSingleViewOperation(audioOperation)
                    }

                    this@PlaybackActivity.showToolbar()
                }
            }
        }
    }


    /**
     * Buttons are enabled by their child position in the options layout, not by id, so reordering
     * that layout's children changes which actions each state allows. PLAYING enables all but
     * index 2 outside live mode, RECORDING enables only index 1, STOPPED enables index 4 onward,
     * and any other state enables index 6 onward.
     */
    private fun setupSingleOptions(state: ChannelStateEnum, videoMode: VideoMode) {
        singleVideoOptionsBinding?.run {
            val isLiveMode = VideoMode.isLive(videoMode)
            when (state) {
                ChannelStateEnum.PLAYING -> {
                    // Index 2 is usable only in live mode; in every other mode it stays disabled
                    // while playing.
                    root.children.forEachIndexed { index, button ->
                        updateButtonStatus(
                            view = button,
                            enabled = isLiveMode || index != 2
                        )
                    }
                }

                ChannelStateEnum.RECORDING -> {
                    // While recording only the child at index 1 stays enabled, so the remaining
                    // actions can't run during a recording.
                    root.children.forEachIndexed { index, button ->
                        updateButtonStatus(view = button, enabled = index == 1)
                    }
                }

                ChannelStateEnum.STOPPED -> {
                    // This evaluates to index > 3 in both live and non-live mode.
                    root.children.forEachIndexed { index, button ->
                        updateButtonStatus(
                            view = button,
                            enabled = (isLiveMode && index > 3) || index > 3
                        )
                    }
                }

                else -> {
                    root.children.forEachIndexed { index, button ->
                        updateButtonStatus(
                            view = button,
                            enabled = index > 5
                        )
                    }
                }
            }
        }
    }

}
