package br.com.pelretra.guardianrefactor.modules.video.playback

import android.view.animation.TranslateAnimation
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
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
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
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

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
     * When either binding is null, every update that targets it is silently skipped.
     */
    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null
    private var multipleVideoOptionsBinding: ItemMultipleVideosOptionsBinding? = null
    /**
     * This holds the pending auto-hide timer, which showToolbar replaces on every call.
     */
    var toolbarDisposable: Disposable? = null
    /**
     * Only the single-view option buttons are reset to enabled here; each state below then
     * disables or re-enables specific buttons.
     */
    private fun updateLandscapeVideoOptions(videoControlsHelper: VideoControlsHelper) {
        // Does nothing in portrait or while recording, so the buttons keep whatever state they had
        // before.
        if (!isLandscape() || isRecording()) return

        // Reset all button states to default enabled state
        singleVideoOptionsBinding?.root?.children?.forEach { btn ->
            updateButtonStatus(btn, true)
        }

        when (videoControlsHelper) {
            VideoControlsHelper.LIVE_SINGLE_VIEW -> {
                singleVideoOptionsBinding?.apply {
                    setupVideoAdvanceButtons()
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        // In live states the live button is disabled; in playback and
                        // error-from-playback states it is enabled with the go-live icon.
                        updateButtonStatus(this, false)
                    }
                    showToolbar()
                }
            }

            VideoControlsHelper.LIVE_GRID -> {
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                    updateLandscapeGridButtonsState()
                    showToolbar()
                }
            }

            VideoControlsHelper.PLAYBACK_SINGLE_VIEW -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                    // The HD button is disabled during single-view playback.
                    updateButtonStatus(hdButton, false)
                    showToolbar()
                }
            }

            VideoControlsHelper.PLAYBACK_GRID -> {
                // Entering grid playback always resets the timeline speed to X1.
                binding.timelineLayout.setSpeed(PlaybackSpeed.X1)
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                    updateLandscapeGridButtonsState()
                    showToolbar()
                }
            }

            // The loading states only swap the live button and never call showToolbar, so they
            // neither show the toolbar nor restart its hide timer.
            VideoControlsHelper.LOADING_LIVE -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                }
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                }
            }

            VideoControlsHelper.LOADING_PLAYBACK -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                }
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                }
            }

            VideoControlsHelper.PLAYBACK_ERROR -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                    showToolbar()
                }
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_go_live_landscape)
                        updateButtonStatus(this, true)
                    }
                    showToolbar()
                }
            }

            VideoControlsHelper.LIVE_ERROR -> {
                singleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                    showToolbar()
                }
                multipleVideoOptionsBinding?.apply {
                    liveButtonLand?.apply {
                        setImageResource(R.drawable.ic_live_landscape)
                        updateButtonStatus(this, false)
                    }
                    showToolbar()
                }
            }

            else -> {}
        }
    }

    /**
     * The button for the current grid size is disabled and the other two are enabled. Any size
     * other than 4, 9 or 16 leaves all three unchanged.
     */
    private fun updateLandscapeGridButtonsState() {
        multipleVideoOptionsBinding?.apply {
            when (viewModel.currentGridSize) {
                4 -> {
                    updateButtonStatus(grid4Button, false, false)
                    updateButtonStatus(grid9Button, true, false)
                    updateButtonStatus(grid16Button, true, false)
                }

                9 -> {
                    updateButtonStatus(grid4Button, true, false)
                    updateButtonStatus(grid9Button, false, false)
                    updateButtonStatus(grid16Button, true, false)
                }

                16 -> {
                    updateButtonStatus(grid4Button, true, false)
                    updateButtonStatus(grid9Button, true, false)
                    updateButtonStatus(grid16Button, false, false)
                }
            }
        }
    }

    /**
     * Does nothing in portrait, while the timeline container is visible, or while recording.
     */
    private fun showToolbar() {
        if (!isLandscape()) return
        if (binding.timeLineContainer.isVisible || isRecording()) return

        // The slide-in only runs when the options are hidden. If they are already showing, the
        // call just restarts the hide timer.
        if (!binding.optionsFrameLayout.isVisible) {
            slideUpAndShowToolbar()
            slideDownAndHidePagesCountInfo()
        }

        // Hide the options again after a few seconds
        toolbarDisposable?.dispose()
        // The previous timer is disposed first, so the 5000 ms countdown always runs from the
        // latest call.
        toolbarDisposable = Observable.timer(5000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // This re-checks orientation and visibility because either can change during the 5
                // seconds before the timer fires.
                if (isLandscape() && binding.optionsFrameLayout.isVisible) {
                    slideDownAndHideToolbar()
                    slideUpAndShowPagesCountInfo()
                }
            }
    }

    private fun slideUpAndShowToolbar() {
        // The view is made visible before the animation starts. It then slides from one full
        // height below its resting position up to 0. If the view has not been laid out yet, its
        // height is 0 and no slide is visible.
        binding.optionsFrameLayout.isVisible = true
        val slideUp = TranslateAnimation(
            0f,
            0f,
            binding.optionsFrameLayout.height.toFloat(),
            0f
        )
        // The toolbar slides in over 300 ms, slides out over 100 ms, and the page counter slides
        // in over 500 ms.
        slideUp.duration = 300
        binding.optionsFrameLayout.startAnimation(slideUp)
    }

    private fun slideDownAndHideToolbar() {
        val hideAnimation = TranslateAnimation(
            0f,
            0f,
            0f,
            binding.optionsFrameLayout.height.toFloat()
        )
        hideAnimation.duration = 100
        binding.optionsFrameLayout.startAnimation(hideAnimation)
        binding.optionsFrameLayout.isVisible = false
    }

    private fun slideUpAndShowPagesCountInfo() {
        // The page counter is only shown when there is more than one page; with 0 or 1 pages it
        // stays as it was.
        if (viewModel.totalPages > 1) {
            binding.pageTextView.isVisible = true
            val slideUp = TranslateAnimation(
                0f,
                0f,
                binding.pageTextView.height.toFloat(),
                0f
            )
            slideUp.duration = 500
            binding.pageTextView.startAnimation(slideUp)
        }
    }
}
