package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.FragmentDashboardBinding
import br.com.pelretra.guardianrefactor.utils.extensions.quickScrollToPosition

/**
 * Listens to the recycler view's scroll state changed to automate the TopBar size
 *
 * @param isAtListTop Whether the list is at the top or not
 * @param binding Binding of the Fragment
 */
class ScrollStateListener(
    private val isAtListTop: () -> Boolean,
    private val binding: FragmentDashboardBinding
) : RecyclerView.OnScrollListener() {

    /**
     * Keep track on if the user has scrolled the list manually at any point
     */
    var hasUserIntercepted = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // Check user interception
        if (!hasUserIntercepted) {
            // Once a drag is seen, the flag stays true, because it is only reassigned while it is
            // false.
            hasUserIntercepted = newState == RecyclerView.SCROLL_STATE_DRAGGING
        }

        // Check if stopped and top
        val isIdle = newState == RecyclerView.SCROLL_STATE_IDLE
        val isAtTop = isAtListTop.invoke()

        // Handle user interception animation
        if (isIdle && hasUserIntercepted && !isAtTop) {
            // The user scrolled away from the top. Collapse, then clear the listener registered
            // through setOnScrollListener.
            binding.root.transitionToState(R.id.collapsed)
            binding.recyclerView.setOnScrollListener(null)
            return
        }

        // Handle block animation
        if (isIdle && !hasUserIntercepted && !isAtTop) {
            // Scrolling stopped away from the top without a drag. Expand and jump back to the top,
            // and keep listening.
            binding.root.transitionToState(R.id.expanded)
            binding.recyclerView.quickScrollToPosition()
            return
        }

        // Return animation
        if (isIdle) {
            // Idle at the top: expand and clear the listener.
            binding.root.transitionToState(R.id.expanded)
            binding.recyclerView.setOnScrollListener(null)
        }
    }
}
