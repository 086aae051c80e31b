/*
 * Shows local events in a RecyclerView list and diffs each submitted list through ListAdapter.
 * Each view holder receives both listeners when it is created and is bound for each position. It
 * is unbound whenever it is recycled or fails to recycle.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import br.com.pelretra.guardianrefactor.databinding.ItemLocalEventBinding
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent

class EventsListAdapter(
    private val eventListener: LocalEventListener,
    private val videoPlayerListener: VideoPlayerListener,
) : ListAdapter<LocalEvent, LocalEventViewHolder>(Companion) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalEventViewHolder {
        val binding = ItemLocalEventBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return LocalEventViewHolder(
            binding,
            eventListener,
            videoPlayerListener
        )
    }

    override fun onBindViewHolder(holder: LocalEventViewHolder, position: Int) {
        val localEvent = getItem(position)
        holder.bind(localEvent)
    }

    /**
     * Releases the holder's bound state even when RecyclerView cannot recycle it, then returns the
     * default result.
     */
    override fun onFailedToRecycleView(holder: LocalEventViewHolder): Boolean {
        holder.unbind()
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewRecycled(holder: LocalEventViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    /**
     * The callback, if one is given, runs after the new list has been diffed and committed.
     */
    fun updateEventsList(events: List<LocalEvent>, callback: Runnable?) {
        submitList(events, callback)
    }

    private companion object : DiffUtil.ItemCallback<LocalEvent>() {
        /**
         * Item identity also uses full equality, so an event whose fields change is treated as
         * removed and reinserted rather than updated in place.
         */
        override fun areItemsTheSame(oldItem: LocalEvent, newItem: LocalEvent): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: LocalEvent, newItem: LocalEvent): Boolean {
            return oldItem == newItem
        }
    }
}
