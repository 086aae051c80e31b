/*
 * Feeds a RecyclerView with face events found by an advanced search. Each row is bound with the
 * shared listener, the search type and a flag saying whether it is the one expanded row. The list
 * is replaced or cleared wholesale with a full refresh, while images loaded later are written into
 * existing events without any refresh. Expansion is tracked by a single position whose setter
 * toggles it and notifies only the rows that change.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.fragments

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemFaceEventBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchType
import br.com.pelretra.guardianrefactor.modules.advancedSearch.EventsFoundListener
import br.com.pelretra.guardianrefactor.video.models.FaceEventInfo

class FaceEventsFoundAdapter(
    private val listener: EventsFoundListener,
    private val advancedSearchType: AdvancedSearchType
) : RecyclerView.Adapter<FaceEventsFoundViewHolder>() {

    private companion object : DiffUtil.ItemCallback<FaceEventInfo>() {
        override fun areItemsTheSame(oldItem: FaceEventInfo, newItem: FaceEventInfo): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }

        override fun areContentsTheSame(oldItem: FaceEventInfo, newItem: FaceEventInfo): Boolean {
            return oldItem == newItem
        }
    }

    private var allEvents: MutableList<FaceEventInfo> = mutableListOf()

    var expandedEventPosition: Int? = null
        set(value) {
            // Setting the current value again collapses that row and stores null; a different
            // value notifies the old and new rows and stores the new one. Example: with 3
            // expanded, setting 5 rebinds rows 3 and 5 and stores 5, and setting 5 again rebinds
            // row 5 and stores null.
            field = if (value == field) collapseEventInPosition(value)
            else changeExpandedEvent(field, value)
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FaceEventsFoundViewHolder = FaceEventsFoundViewHolder(
        ItemFaceEventBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ),
        listener,
        advancedSearchType
    )

    override fun onBindViewHolder(holder: FaceEventsFoundViewHolder, position: Int) {
        holder.bind(allEvents[position], position == expandedEventPosition)
    }

    override fun getItemCount(): Int {
        return allEvents.size
    }

    fun updateEventsList(events: List<FaceEventInfo>) {
        // A new list is kept, so clearEvents later empties only the adapter's list and not the
        // caller's.
        allEvents = events.toMutableList()
        notifyDataSetChanged()
    }

    fun clearEvents() {
        allEvents.clear()
        notifyDataSetChanged()
    }

    fun updateFaceEventImage(index: Int, image: Bitmap) {
        // Indices past the end are ignored. No notify is sent, so the image appears only when the
        // row is next bound, for example after an expansion change.
        if (allEvents.lastIndex >= index) {
            allEvents[index].faceImage = image
        }
    }

    fun updateFaceDatabaseImage(index: Int, image: Bitmap) {
        if (allEvents.lastIndex >= index) {
            allEvents[index].databaseImage = image
        }
    }

    fun updateEventImage(index: Int, image: Bitmap) {
        if (allEvents.lastIndex >= index) {
            allEvents[index].eventImage = image
        }
    }

    /**
     * Always yields null, so the setter stores null after refreshing the collapsed row.
     */
    private fun collapseEventInPosition(position: Int?): Nothing? {
        position?.let { notifyItemChanged(it) }

        return null
    }

    private fun changeExpandedEvent(oldPosition: Int?, newPosition: Int?): Int? {
        oldPosition?.let { notifyItemChanged(it) }
        newPosition?.let { notifyItemChanged(it) }

        return newPosition
    }
}
