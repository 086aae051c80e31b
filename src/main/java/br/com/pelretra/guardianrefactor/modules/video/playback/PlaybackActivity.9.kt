package br.com.pelretra.guardianrefactor.modules.video.playback

import android.graphics.Color
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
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
import br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.alarmOutputs.AlarmOutputsPlaybackAdapter
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.videoControls.SelectSpeedListener
import br.com.pelretra.guardianrefactor.modules.video.videoControls.VideoAdvanceDialog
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
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.Pair

class PlaybackActivity : BaseActivity(), PlaybackListener,
    AlarmOutputsListener, TimelineContainer.TimelineListener,
    PtzContainer.PtzListener, GpsPlaybackContainer.GpsListener,
    ChannelAlertsControllerContainer.AlertsListener,
    TrimVideoBottomSheet.BottomSheetTrimVideoListener,
    AlarmsContainer.AlarmControlsListener,
    SelectIntervalDialog.SelectIntervalListener,
    SelectEventTypeDialog.SelectEventTypeListener, SelectSpeedListener,
    MessageDialog.MessageDialogListener, WarnDialog.SubmitInputListener,
    EditTextDialog.SubmitInputListener,
    SelectChannelsDialog.SelectChannelListener,
    ConfirmDeleteDialog.DeleteListener, TryAgainDialog.TryAgainListener,
    GridSelectionDialog.GridSelectionDialogListener, CalendarDialog.CalendarDialogListener {

    private lateinit var binding: ActivityPlaybackBinding
    private var singleVideoOptionsBinding: ItemSingleVideoOptionsBinding? = null
    private var multipleVideoOptionsBinding: ItemMultipleVideosOptionsBinding? = null
    private var alarmOutputsPlaybackAdapter: AlarmOutputsPlaybackAdapter? = null
    private lateinit var viewModel: PlaybackViewModel
    private var toolbarDisposable: Disposable? = null
    private var viewPagerCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * This toggles the landscape timeline. Each block acts only when its options binding is
     * inflated.
     */
    private fun setLandscapeTimelineState() {
        val singleOptionsTimelineButton =
            singleVideoOptionsBinding?.landscapeTimelineButton
        singleOptionsTimelineButton?.let {
            // INVISIBLE, not GONE, keeps the container's space, so surrounding views do not shift
            // when it toggles.
            if (binding.timeLineContainer.visibility == View.VISIBLE) {
                binding.timeLineContainer.visibility = View.INVISIBLE
                binding.optionsFrameLayout.setBackgroundResource(R.drawable.landscape_gradient_bg)
                binding.optionsFrameLayout.setBackgroundColor(Color.TRANSPARENT)
                it.setImageResource(R.drawable.ic_timeline_landscape)
                showToolbar()
            } else {
                binding.timeLineContainer.visibility = View.VISIBLE
                binding.optionsFrameLayout.setBackgroundResource(0)
                binding.optionsFrameLayout.setBackgroundColor(
                    resources.getColor(
                        R.color.timeline_background,
                        null
                    )
                )
                it.setImageResource(R.drawable.ic_timeline_active_landscape)
                // While the timeline is open the toolbar subscription is disposed. Closing the
                // timeline calls `showToolbar()` again.
                toolbarDisposable?.dispose()
            }
        }

        val multipleOptionsTimelineButton =
            multipleVideoOptionsBinding?.landscapeTimelineButton
        multipleOptionsTimelineButton?.let {
            if (binding.timeLineContainer.visibility == View.VISIBLE) {
                binding.timeLineContainer.visibility = View.INVISIBLE
                binding.optionsFrameLayout.setBackgroundResource(R.drawable.landscape_gradient_bg)
                binding.optionsFrameLayout.setBackgroundColor(Color.TRANSPARENT)
                it.setImageResource(R.drawable.ic_timeline_landscape)
                showToolbar()
            } else {
                binding.timeLineContainer.visibility = View.VISIBLE
                binding.optionsFrameLayout.setBackgroundResource(0)
                binding.optionsFrameLayout.setBackgroundColor(
                    resources.getColor(
                        R.color.timeline_background,
                        null
                    )
                )
                it.setImageResource(R.drawable.ic_timeline_active_landscape)
                toolbarDisposable?.dispose()
            }
        }
    }

    private fun showGridDialog() {
        val dialog = GridSelectionDialog.newInstance()
        showDialogFragment(dialog, "GridSelectionDialog")
    }

    private fun showVideoAdvanceDialog() {
        // The current speed is passed so the dialog opens on the speed already in use.
        val dialog = VideoAdvanceDialog.newInstance(binding.timelineLayout.currentSpeed)
        showDialogFragment(dialog, "VideoAdvanceBottomSheet")
    }

    private fun setupVpPagination(
        selectedPage: Int,
        lastVisibleChannels: List<Pair<Int, ChannelHelper>>
    ) {
        // The old callback is unregistered before it is replaced, or it would stay attached and
        // both would update the page label.
        unregisterViewPagerCallback()
        viewPagerCallback = getPageChangeCallback(lastVisibleChannels = lastVisibleChannels)
        registerViewPagerCallback()
        // The new callback is registered before the jump, so the selection change reaches it.
        // Passing false jumps straight to the page with no scroll animation.
        binding.playerViewPager.setCurrentItem(selectedPage, false)
    }

    // Runs the callback whenever the player adapter's data changes
    private fun getPlayerAdapterDataChangeObserver(callback: () -> Unit) =
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                callback()
            }
        }

    private fun getPageChangeCallback(
        lastVisibleChannels: List<Pair<Int, ChannelHelper>>
    ) = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Without an adapter the size is 0, which hides the label.
            setupPageTextView(position, binding.playerViewPager.adapter?.itemCount ?: 0)
        }
    }

    /**
     * `selectedPage` is zero-based and the label is one-based. For example, page 0 of 3 shows 1
     * and 3.
     */
    private fun setupPageTextView(selectedPage: Int, size: Int) {
        binding.pageTextView.let { textView ->
            // In landscape the page indicator only shows while the options overlay is hidden
            textView.visibility =
                if (size > 1 && !this.isLandscape() || size > 1 && isLandscape() && !binding.optionsFrameLayout.isVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            textView.text = getString(
                R.string.pagination,
                selectedPage + 1,
                size
            )
        }
    }

    private fun registerViewPagerCallback() {
        viewPagerCallback?.let { binding.playerViewPager.registerOnPageChangeCallback(it) }
    }

    private fun unregisterViewPagerCallback() {
        viewPagerCallback?.let { binding.playerViewPager.unregisterOnPageChangeCallback(it) }
    }

    private fun bottomLayoutStateMachine(layout: BottomLayout) {
        // The whole update touches views, so it is posted to the UI thread. If the caller is
        // already on it, the block runs at once.
        runOnUiThread {
            binding.timelineLayout.isVisible = layout.isTimeline()
            // These bindings are nullable, so each view may be missing from the current layout
            // variant. Safe calls turn a missing view into a no-op.
            binding.gpsLayout?.isVisible = layout.isGps()
            binding.alertsLayout?.isVisible = layout.isAlerts()
            binding.alarmsContainer?.isVisible =
                layout.isTimeline() && viewModel.alarmDevices != null
            binding.pgms?.pgmsLayout?.isVisible = layout.isPgm()
            binding.alarmsOutputs?.root?.isVisible = layout.isAlarm()
            viewModel.setCurrentLayout(layout)

            // Leaving the alarm layout empties the outputs list, so it is cleared every time that
            // layout is not selected.
            if (!layout.isAlarm()) alarmOutputsPlaybackAdapter?.updateOutputsList(
                arrayListOf()
            )

            handlePtzLayout(layout.isPtz())

            configGps(layout.isGps())
        }
    }

    private fun handlePtzLayout(shouldShow: Boolean) {
        binding.ptzLayout?.isVisible = shouldShow

        if (shouldShow) {
            binding.ptzLayout?.updatePresetFragmentDeleteButton(this)
            viewModel.runSingleViewOperation(ChannelOperation.PTZ_CONTROLLER)
        } else {
            // This is false when `ptzLayout` is absent (null) or not attached, so leaving a
            // non-PTZ layout skips the keyboard and controller cleanup.
            if (binding.ptzLayout?.isAttachedToWindow == true) {
                hideKeyboard()
                viewModel.clearPtzController()
            }
        }
    }

    private fun configGps(isGps: Boolean) {
        // This runs on every layout change, with false as well as true. The GPS layout itself is
        // set up only for true.
        viewModel.handleGpsSubscribe(isGps)
        if (isGps) {
            setupGpsLayout()
        }
    }

    private fun removeChannels() {
        val removedChannels = viewModel.onClickRemove()
        // The removed channels are reported before the adapter is refreshed with the reduced grid.
        FirebaseAnalyticsHelper.sendRemovedChannelsToGridEvent(removedChannels)
        updateAdapter()
    }

}
