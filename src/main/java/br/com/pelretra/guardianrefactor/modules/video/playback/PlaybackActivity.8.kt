package br.com.pelretra.guardianrefactor.modules.video.playback

import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ActivityPlaybackBinding
import br.com.pelretra.guardianrefactor.databinding.ItemMultipleVideosOptionsBinding
import br.com.pelretra.guardianrefactor.databinding.ItemSingleVideoOptionsBinding
import br.com.pelretra.guardianrefactor.databinding.PopupGridLayoutBinding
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
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.Pair

class PlaybackActivity : BaseActivity(), PlaybackListener, AlarmOutputsListener,
    TimelineContainer.TimelineListener, PtzContainer.PtzListener, GpsPlaybackContainer.GpsListener,
    ChannelAlertsControllerContainer.AlertsListener,
    TrimVideoBottomSheet.BottomSheetTrimVideoListener, AlarmsContainer.AlarmControlsListener,
    SelectIntervalDialog.SelectIntervalListener, SelectEventTypeDialog.SelectEventTypeListener,
    SelectSpeedListener, MessageDialog.MessageDialogListener,
    WarnDialog.SubmitInputListener, EditTextDialog.SubmitInputListener,
    SelectChannelsDialog.SelectChannelListener, ConfirmDeleteDialog.DeleteListener,
    TryAgainDialog.TryAgainListener,
    GridSelectionDialog.GridSelectionDialogListener, CalendarDialog.CalendarDialogListener {

    lateinit var binding: ActivityPlaybackBinding
    lateinit var viewModel: PlaybackViewModel
    private var orientationDisposable: Disposable? = null
    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null
    private var multipleVideoOptionsBinding: ItemMultipleVideosOptionsBinding? = null

    private fun setupHDButton(isHD: Boolean) {
        singleVideoOptionsBinding?.hdButton?.run {
            setImageResource(if (isHD) R.drawable.ic_hd_guardian else R.drawable.ic_sd_guardian)

            setOnClickListener {
                if (isRecording()) {
                    this@PlaybackActivity.showToast(getString(R.string.stop_record_video_tip))
                    return@setOnClickListener
                }
                val isOnePlayerViewEnabled = viewModel.getFirstVisibleChannel() != null
                if (isOnePlayerViewEnabled) {
                    // Blocks repeat taps for 500 ms so stream-quality changes don't pile up. Both
                    // the success and error paths re-enable the button, so it never stays
                    // unclickable.
                    isClickable = false
                    // Start delay to enable as clickable again after 500 milliseconds
                    Single.timer(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ isClickable = true }, { isClickable = true })
                    showToolbar()
                    // Logs the quality being switched to, not the current one: an HD button (isHD
                    // true) reports LOW.
                    FirebaseAnalyticsHelper.sendUpdateStreamQualityEvent(
                        if (isHD) VideoQuality.LOW else VideoQuality.HIGH, isPlayback()
                    )
                    viewModel.runSingleViewOperation(
                        if (isPlayback()) ChannelOperation.UPDATE_PLAYBACK_STREAM_QUALITY
                        else ChannelOperation.UPDATE_LIVE_STREAM_QUALITY
                    )
                } else {
                    this@PlaybackActivity.showToast(getString(R.string.video_required))
                }
            }
        }
    }

    private fun changeOrientation() {
        // Cancels any pending release timer so an earlier one can't unlock rotation right after
        // this new forced orientation.
        orientationDisposable?.dispose()
        requestedOrientation = if (isLandscape()) ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        // The forced orientation is kept for 3 s and then released.
        setOrientationUnspecified()
        singleVideoOptionsBinding?.fullscreenButton?.setImageResource(
            if (isLandscape()) R.drawable.ic_portrait_mode else R.drawable.ic_landscape_mode
        )
    }

    fun setOrientationUnspecified() {
        orientationDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // One-shot timer; disposing here drops the reference once it has fired.
                orientationDisposable?.dispose()
                // Rotation is released only when system auto-rotate is on. Otherwise the
                // orientation forced in changeOrientation stays in effect.
                if (isAutoRotateEnabled()) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }
    }

    private fun setupSingleChannelView(
        channels: List<Pair<Int, ChannelHelper>>,
        currentVisibleChannels: List<Pair<Int, ChannelHelper>>,
        selectedPosition: Int
    ) {
        val playersAdapter = PlayersAdapter(channels, this, true)
        binding.playerViewPager.adapter = playersAdapter
        // When the page data changes while the bottom area shows PTZ, alarm or PGM controls, it
        // falls back to the timeline.
        playersAdapter.registerAdapterDataObserver(
            getPlayerAdapterDataChangeObserver {
                if (viewModel.currentLayout.isPtz || viewModel.currentLayout.isAlarm || viewModel.currentLayout.isPgm)
                    bottomLayoutStateMachine(BottomLayout.TIMELINE)
            }
        )
        setupVpPagination(selectedPosition, currentVisibleChannels)
        //only setup options in case they haven't been setup before
        if (singleVideoOptionsBinding == null)
            setupSingleVideoOptions()
        // Enable the trim button only in single view
        binding.timelineLayout.disableOrEnableTrimButton(viewModel.isSingleView())
    }

    private fun setupSingleVideoOptions() {
        // Only one options bar may live in optionsFrameLayout. The multiple-video one is hidden
        // and its reference dropped before the single one is attached.
        multipleVideoOptionsBinding?.root?.visibility = View.GONE
        multipleVideoOptionsBinding = null
        val options =
            ItemSingleVideoOptionsBinding.inflate(layoutInflater, binding.optionsFrameLayout, true)
        showToolbar()
        setupRecordButton(options)
        setupAlertsButton()
        setupVideoAdvanceButtons(options)
        options.playPauseButton?.setOnClickListener {
            // Play/pause still works while recording; only the toolbar refresh is skipped.
            if (!isRecording()) {
                showToolbar()
            }
            viewModel.playOrPauseChannels()
        }
        options.pictureButton.setOnClickListener {
            if (isRecording()) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            // A picture is taken only from a playing single view, and only inside the
            // storage-permission callback.
            if (viewModel.isPlayingSingleView()) {
                checkStoragePermission { viewModel.runSingleViewOperation(ChannelOperation.TAKE_PICTURE) }
                showToolbar()
            } else {
                showToast(getString(R.string.video_required))
            }
        }
        // Set landscape timeline button click listener
        options.landscapeTimelineButton?.setOnClickListener {
            if (isRecording()) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            // The timeline is reloaded before switching to the landscape timeline state.
            binding.timelineLayout.reloadTimeline()
            setLandscapeTimelineState()
        }
        options.gridButton.setOnClickListener {
            if (isRecording()) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            showToolbar()
            // Landscape uses a dialog for grid selection; portrait uses a popup anchored to the
            // button.
            if (isLandscape())
                showGridDialog()
            else
                setupGridPopup(it)
        }
        options.fullscreenButton.setOnClickListener {
            if (isRecording()) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            changeOrientation()
        }
        options.liveButtonLand?.setOnClickListener {
            if (isRecording()) {
                showToast(getString(R.string.stop_record_video_tip))
                return@setOnClickListener
            }
            // Going live applies only to playback, and the speed is reset to X1 before leaving
            // playback.
            if (!isPlayback()) {
                showToast(getString(R.string.feature_available_in_playback))
                return@setOnClickListener
            }
            showToolbar()
            binding.timelineLayout.setSpeed(PlaybackSpeed.X1)
            viewModel.goLiveMode()
        }
        // Stored only after every listener is wired. Until this line, code that reads
        // singleVideoOptionsBinding (HD button, fullscreen icon, grid popup anchor) sees null and
        // does nothing.
        singleVideoOptionsBinding = options
    }

    private fun setupGridPopup(anchorView: View) {
        val popupWindow = PopupWindow(this)
        val popupView = PopupGridLayoutBinding.inflate(layoutInflater)
        popupView.grid4Option.setOnClickListener {
            popupWindow.dismiss()
            viewModel.updateGridSize(4)
        }
        popupView.grid9Option.setOnClickListener {
            popupWindow.dismiss()
            viewModel.updateGridSize(9)
        }
        popupView.grid16Option.setOnClickListener {
            popupWindow.dismiss()
            viewModel.updateGridSize(16)
        }
        popupWindow.run {
            // A null background leaves the popup with only the inflated layout's own look.
            setBackgroundDrawable(null)
            contentView = popupView.root
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Focusable so the popup takes focus and receives key events such as back.
            isFocusable = true
        }
        val location = intArrayOf(0, 0)
        // Without the single-view options bar there is no anchor, so the popup is not shown.
        val anchor = singleVideoOptionsBinding?.gridButton ?: return
        anchor.getLocationOnScreen(location)
        // Offsets move the popup relative to the button's on-screen top-left corner. Portrait
        // example: a 60x40 px button gives extraX = 10 and extraY = (40 * 3.05).toInt() = 122, so
        // the popup starts 10 px right of and 122 px above the button's top. Landscape: extraX =
        // -12, extraY = 84.
        val extraX = if (isLandscape()) -12 else {
            (anchorView.width / 6)
        }
        val extraY = (anchorView.height * if (isLandscape()) 2.1 else 3.05).toInt()
        popupWindow.showAtLocation(
            popupView.root, Gravity.NO_GRAVITY,
            location[0] + extraX, location[1] - extraY
        )
    }

}
