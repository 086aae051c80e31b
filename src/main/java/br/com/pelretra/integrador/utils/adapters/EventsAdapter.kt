/*
 * Builds a flat list of RecyclerView rows from priority events and local events. Priority events
 * come first, then local events newest first, with a month/year header row each time the month or
 * year changes. Assigning either property rebuilds every row and redraws the whole list.
 * getItemViewType also drives paging: it asks the scroll listener for more data when a row near
 * the end is queried. Rows are bound by checking the holder class, so each holder reads only the
 * field its kind of row fills.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.utils.getMonthFriendly
import br.com.pelretra.integrador.utils.getYearFriendly
import br.com.pelretra.integrador.utils.listeneres.EventClickListener
import br.com.pelretra.integrador.utils.listeneres.InfiniteScrollListener
import br.com.pelretra.integrador.utils.pokos.EventListItem
import br.com.pelretra.integrador.utils.pokos.PriorityEvent
import br.com.pelretra.integrador.utils.viewholders.LocalEventViewHolder
import br.com.pelretra.integrador.utils.viewholders.MonthViewHolder
import br.com.pelretra.integrador.utils.viewholders.PriorityLocalEventViewHolder

class EventsAdapter(
    private val infiniteScrollListener: InfiniteScrollListener,
    private val listener: EventClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Number of trailing rows that trigger loading: with 10 rows, positions 8 and 9 call the
         * listener.
         */
        const val INFINITE_SCROLL_OFFSET = 3
    }

    /**
     * Rows derived from priorityEvents and events; only refreshItems fills them, and it rebuilds
     * them in full each time.
     */
    private val items: MutableList<EventListItem> = mutableListOf()

    var priorityEvents: List<PriorityEvent> = listOf()
        set(value) {
            field = value
            // Rebuilding merges with the current events, so setting priority events keeps the
            // local event rows.
            refreshItems()
            notifyDataSetChanged()
        }

    var events: List<LocalEvent> = listOf()
        set(value) {
            field = value
            refreshItems()
            notifyDataSetChanged()
        }

    // Item types: 1 = month header, 2 = event, 3 = priority event
    private fun refreshItems() {
        // Priority rows are placed ahead of every header and event row, and they get no header of
        // their own.
        items.clear()
        priorityEvents.forEach { items.add(EventListItem(EventListItem.TYPE_PRIORITY, null, null, it)) }

        // Null before the first event, so the first event always gets a header, since month is at
        // least "?".
        var lastMonth: String? = null
        var lastYear: String? = null
        // Events are ordered and grouped by timestamp, falling back to creationDate. A header is
        // added whenever month or year differs from the previous row. An event with no date
        // sorts last.
        events.sortedByDescending { it.timestamp ?: it.creationDate }.forEach {
            val monthDate = it.timestamp ?: it.creationDate
            // A missing date produces "?", so undated events gather under a "? / ?" header at the
            // end.
            val month = monthDate?.getMonthFriendly() ?: "?"
            val date = it.timestamp ?: it.creationDate
            val year = date?.getYearFriendly() ?: "?"
            // Example: two events from one month followed by one from the month before give
            // header, event, event, header, event, which is five rows.
            if (lastMonth != month || lastYear != year) {
                items.add(EventListItem(EventListItem.TYPE_MONTH, null, "$month / $year"))
                lastMonth = month
                lastYear = year
            }
            items.add(EventListItem(EventListItem.TYPE_EVENT, it, null))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Fires on every type lookup of those rows, so the listener may be called many times for
        // the same position as views scroll and rebind, and it must tolerate that.
        if (position > items.size - INFINITE_SCROLL_OFFSET) {
            infiniteScrollListener.onInfiniteScrollTriggered()
        }
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Unknown view types fall back to the priority row layout.
        return when (viewType) {
            EventListItem.TYPE_MONTH -> MonthViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_month, parent, false))
            EventListItem.TYPE_EVENT -> LocalEventViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_local_event, parent, false))
            EventListItem.TYPE_PRIORITY -> PriorityLocalEventViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_priority_local_event, parent, false))
            else -> PriorityLocalEventViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_priority_local_event, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows get the title and event rows get the local event with the click listener;
        // priority rows get only the priority event, with no click listener.
        when (holder) {
            is MonthViewHolder -> holder.title = items[position].title
            is LocalEventViewHolder -> holder.setupWith(items[position].localEvent, listener)
            is PriorityLocalEventViewHolder -> holder.setupWith(items[position].priorityEvent)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
