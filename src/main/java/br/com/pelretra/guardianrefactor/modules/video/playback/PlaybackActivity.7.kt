package br.com.pelretra.guardianrefactor.modules.video.playback

import android.view.View
import android.view.animation.TranslateAnimation
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSingleVideoOptionsBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseActivity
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
import br.com.pelretra.guardianrefactor.utils.dialogs.TryAgainDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.WarnDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.SelectChannelsDialog
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import io.reactivex.rxjava3.disposables.Disposable

class PlaybackActivity : BaseActivity(), PlaybackListener, AlarmOutputsListener,
    TimelineContainer.TimelineListener, PtzContainer.PtzListener, GpsPlaybackContainer.GpsListener,
    ChannelAlertsControllerContainer.AlertsListener, TrimVideoBottomSheet.BottomSheetTrimVideoListener,
    AlarmsContainer.AlarmControlsListener, SelectIntervalDialog.SelectIntervalListener,
    SelectEventTypeDialog.SelectEventTypeListener, SelectSpeedListener, MessageDialog.MessageDialogListener,
    WarnDialog.SubmitInputListener, EditTextDialog.SubmitInputListener, SelectChannelsDialog.SelectChannelListener,
    ConfirmDeleteDialog.DeleteListener, TryAgainDialog.TryAgainListener,
    GridSelectionDialog.GridSelectionDialogListener, CalendarDialog.CalendarDialogListener {
    lateinit var viewModel: PlaybackViewModel
    lateinit var binding: ActivityPlaybackBinding
    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null
    var toolbarDisposable: Disposable? = null

    /**
     * The slide-down animation runs only when there is more than one page. It moves the view down
     * by its own height over 500 ms. The view is set to GONE in either case.
     */
    private fun slideDownAndHidePagesCountInfo() = with(binding) {
        pageTextView.apply {
            if (viewModel.totalPages > 1) {
                val slideDown = TranslateAnimation(0f, 0f, 0f, height.toFloat()).apply {
                    duration = 500
                }
                startAnimation(slideDown)
            }
            visibility = View.GONE
        }
    }

    /**
     * With onlyAlpha left true, only the look changes and the button stays clickable, so each
     * click handler checks the state itself and shows a toast.
     */
    private fun updateButtonStatus(button: View, isEnabled: Boolean, onlyAlpha: Boolean = true) {
        if (!onlyAlpha) button.isEnabled = isEnabled
        button.alpha = if (isEnabled) 1.0f else 0.3f
    }

    /**
     * The operation is chosen from the recording state at setup time and captured by the click
     * listener, so this must run again whenever recording starts or stops. If both bindings are
     * null nothing is set up.
     */
    private fun setupRecordButton(optionsBinding: ItemSingleVideoOptionsBinding? = null) {
        (optionsBinding ?: singleVideoOptionsBinding)?.apply {
            val cameraBT = recordButton
            val operation: ChannelOperation
            if (isRecording()) {
                cameraBT.setImageResource(R.drawable.ic_recording_stop)
                operation = ChannelOperation.STOP_RECORD
            } else {
                cameraBT.setImageResource(R.drawable.ic_guardian_videocam)
                operation = ChannelOperation.START_RECORD
            }
            cameraBT.setOnClickListener {
                if (!viewModel.isPlayingSingleView()) {
                    showToast(getString(R.string.video_required))
                    return@setOnClickListener
                }
                with(binding) {
                    if (isLandscape()) {
                        when (operation) {
                            ChannelOperation.START_RECORD -> {
                                if (timeLineContainer.isVisible) setLandscapeTimelineState()
                                // Disposes the subscription held in toolbarDisposable before
                                // recording starts.
                                toolbarDisposable?.dispose()
                                // Removes the landscape gradient so the timeline color becomes the
                                // only background.
                                optionsFrameLayout.setBackgroundResource(0)
                                optionsFrameLayout.setBackgroundColor(
                                    cameraBT.resources.getColor(
                                        R.color.timeline_background,
                                        null
                                    )
                                )
                            }

                            ChannelOperation.STOP_RECORD -> {
                                optionsFrameLayout.setBackgroundResource(R.drawable.landscape_gradient_bg)
                                optionsFrameLayout.setBackgroundColor(0)
                                showToolbar()
                            }

                            else -> {}
                        }
                    }
                    // The landscape background and toolbar changes above are applied before the
                    // storage permission check and are not undone if the operation does not run.
                    checkStoragePermission {
                        viewModel.runSingleViewOperation(operation)
                    }
                }
            }

            setupVideoAdvanceButtons()

            // While recording, the microphone is dimmed, two-way audio is turned off, and the
            // audio state of the first visible device is refreshed.
            if (isRecording()) {
                updateButtonStatus(microphoneButton, false)
                viewModel.runSingleViewOperation(ChannelOperation.DISABLE_TWO_WAY_AUDIO)
                viewModel.firstVisibleDevice?.let { device -> viewModel.setAudioChannelState(device) }
            } else {
                setupTwoWayAudioButton(false)
                updateButtonStatus(speakerButton, true)
            }

            // HD is dimmed both while recording and during playback.
            updateButtonStatus(hdButton, !isRecording() && !isPlayback())
            updateButtonStatus(pictureButton, !isRecording())
            landscapeTimelineButton?.let { updateButtonStatus(it, !isRecording()) }
            updateButtonStatus(gridButton, !isRecording())
            liveButtonLand?.let { updateButtonStatus(it, !isRecording()) }
            updateButtonStatus(fullscreenButton, !isRecording())
        }
    }

    fun setupAlertsButton() {
        singleVideoOptionsBinding?.apply {
            val button = alertsButton
            val videoDeviceModel = viewModel.firstVisibleDevice?.getVideoDeviceModel
            val channelIndex = viewModel.firstVisibleChannel?.second?.channelPair?.channelIndex
            // A null channel index matches no channel, so the alerts button is hidden.
            val alertChannel = videoDeviceModel?.channels?.find {
                channelIndex != null && it.index == channelIndex
            }
            alertChannel?.apply {
                // Shown only when the channel supports light or siren control.
                button?.visibility =
                    if (!supportsLightControl && !supportsSirenControl) View.GONE else View.VISIBLE
                button?.setOnClickListener {
                    if (!viewModel.isPlayingSingleView()) {
                        showToast(getString(R.string.video_required))
                        return@setOnClickListener
                    }
                    // Alerts work only in live view, so playback shows a toast instead.
                    if (isPlayback()) {
                        showToast(getString(R.string.feature_available_in_live_view))
                        return@setOnClickListener
                    }
                    setupAlertsLayout(alertChannel)
                    bottomLayoutStateMachine(BottomLayout.ALERTS)
                    setupAlertsButtonState()
                }
            } ?: run {
                button?.visibility = View.GONE
            }
        }
    }

    private fun setupAlertsLayout(channel: ChannelModel) {
        with(binding) {
            alertsLayout?.setupView(this@PlaybackActivity, channel)
        }
    }

    fun setupAlertsButtonState() {
        singleVideoOptionsBinding?.apply {
            alertsButton?.setImageResource(
                if (viewModel.currentLayout.isAlerts()) R.drawable.ic_alert_enabled
                else R.drawable.ic_alert_disabled
            )
        }
    }

    /**
     * At any speed other than 1X, the icon comes from a lookup by the speed's name. If that finds
     * nothing, the 1X icon is used.
     */
    private fun updatedVideoAdvanceButtonIcon(currentSpeed: PlaybackSpeed) {
        singleVideoOptionsBinding?.apply {
            videoAdvanceButton?.apply {
                // At 1X speed the plain fast-forward icon is shown
                val imgRes =
                    if (currentSpeed == PlaybackSpeed.X1) R.drawable.ic_fast_landscape
                    else PlaybackSpeed.fromName(currentSpeed.name)?.imgRes
                        ?: R.drawable.ic_fast_landscape
                setImageResource(imgRes)
            }
        }
    }

    private fun setupVideoAdvanceButtons(optionsBinding: ItemSingleVideoOptionsBinding? = null) {
        (optionsBinding ?: singleVideoOptionsBinding)?.apply {
            videoAdvanceButton?.apply {
                val currentSpeed = binding.timelineLayout.currentSpeed
                val drawable = AppCompatResources.getDrawable(this@PlaybackActivity, currentSpeed.imgRes)
                // Only the 1X icon gets a white tint. Other speeds keep their drawable's own
                // colors.
                if (currentSpeed == PlaybackSpeed.X1) drawable?.setTint(
                    getColor(R.color.white)
                )
                setImageDrawable(drawable)
                // Looks enabled only in playback. The click is still handled outside playback and
                // shows a toast.
                updateButtonStatus(this, this@PlaybackActivity.isPlayback())
                setOnClickListener {
                    if (!isPlayback()) {
                        showToast(getString(R.string.feature_available_in_playback))
                        return@setOnClickListener
                    }
                    // The toolbar is not shown while recording.
                    if (!isRecording()) showToolbar()
                    showVideoAdvanceDialog()
                }
            }
            frameAdvanceButton?.apply {
                // Frame advance looks enabled only in playback while not recording.
                updateButtonStatus(this, this@PlaybackActivity.isPlayback() && !isRecording())
                setOnClickListener {
                    // When recording, the stop-recording tip wins over the playback-only message.
                    when {
                        isRecording() -> showToast(getString(R.string.stop_record_video_tip))
                        !isPlayback() -> showToast(getString(R.string.feature_available_in_playback))
                        else -> {
                            showToolbar()
                            viewModel.runSingleViewOperation(ChannelOperation.FRAME_ADVANCE)
                        }
                    }
                }
            }
        }
    }
}
