/*
 * Reacts to the pager moving to a page by syncing the view model's visible channels and the page
 * label, collapsing landscape overlays, and choosing the bottom layout.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout

class PageChangeCallback(
    private var lastVisibleChannels: List<Pair<Int, ChannelHelper?>>?,
    private val activity: PlaybackActivity
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // The stored channel list is sent only on the first selection. It is cleared below, so
        // later selections pass null.
        activity.viewModel.updateChannelsPage(position, lastVisibleChannels)
        activity.setupPageTextView(position, activity.viewModel.totalPages)

        if (activity.isLandscape) {
            with(activity.binding) {
                // In landscape, cancels the pending toolbar work and hides the options panel while
                // showing the page number.
                activity.toolbarDisposable?.dispose()
                if (timeLineContainer.visibility == View.VISIBLE)
                    activity.setLandscapeTimelineState()
                optionsFrameLayout.visibility = View.GONE
                pageTextView.visibility = View.VISIBLE
            }
        }

        lastVisibleChannels = null

        // The timeline bottom layout is selected only for PTZ, alarm, PGM or alerts layouts. Any
        // other layout keeps its current bottom layout.
        if (!activity.viewModel.currentLayout.isPtz()) {
            if (!activity.viewModel.currentLayout.isAlarm()) {
                if (!activity.viewModel.currentLayout.isPgm()) {
                    if (activity.viewModel.currentLayout.isAlerts())
                        activity.bottomLayoutStateMachine(BottomLayout.TIMELINE)
                } else
                    activity.bottomLayoutStateMachine(BottomLayout.TIMELINE)
            } else
                activity.bottomLayoutStateMachine(BottomLayout.TIMELINE)
        } else {
            activity.bottomLayoutStateMachine(BottomLayout.TIMELINE)
        }

        if (activity.viewModel.isSingleView) {
            activity.setupAlertsButton()
            activity.setupAlertsButtonState()
        }
    }
}
