/*
 * Runs the given callback before the default handling whenever an adapter reports moved, removed,
 * inserted or changed item ranges.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.recyclerview.widget.RecyclerView

class PlayerAdapterDataChangeObserver(private val callback: () -> Unit) : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        callback()
        super.onItemRangeMoved(fromPosition, toPosition, itemCount)
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        callback()
        super.onItemRangeRemoved(positionStart, itemCount)
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        callback()
        super.onItemRangeInserted(positionStart, itemCount)
    }

    /**
     * Payload changes reach this overload through the base class default. notifyDataSetChanged
     * goes to onChanged instead, which is not overridden here, so it does not run the callback.
     */
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        callback()
        super.onItemRangeChanged(positionStart, itemCount)
    }
}
