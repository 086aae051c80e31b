/*
 * Shows found events as a RecyclerView of EventViewHolder rows, with at most one row expanded at a
 * time. addEvents replaces the list wholesale and clearEvents empties it, and both redraw every
 * row. updateImage attaches a snapshot to one existing row. expandedEventPosition is the one piece
 * of shared state: setting it redraws the affected rows, and onBindViewHolder reads it to choose
 * which row binds expanded.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.fragments

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemIvsEventBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.EventsFoundListener
import br.com.pelretra.guardianrefactor.video.models.EventInfo

class EventsFoundAdapter(private val listener: EventsFoundListener) :
	RecyclerView.Adapter<EventViewHolder>() {

	private var allEvents = mutableListOf<Pair<String, EventInfo>>()

	var expandedEventPosition: Int? = null
		set(position) {
			field = if (position == expandedEventPosition) {
				collapseEventInPosition(position)
				null
			} else {
				changeExpandedEvent(expandedEventPosition, position)
			}
		}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
		val binding = ItemIvsEventBinding.inflate(
			LayoutInflater.from(parent.context), parent, false
		)
		return EventViewHolder(binding, listener)
	}

	override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
		val item = allEvents[position]
		// Only the row matching expandedEventPosition binds expanded.
		holder.bind(item, position == expandedEventPosition)
	}

	override fun getItemCount() = allEvents.size

	fun updateImage(index: Int, image: Bitmap) {
		// Indices past the end are ignored.
		if (index < allEvents.size) {
			allEvents[index].second.image = image
			notifyItemChanged(index)
		}
	}

	fun addEvents(events: List<Pair<String, EventInfo>>) {
		// The incoming list is copied into a new mutable list, but the pairs, and the EventInfo
		// objects they hold, stay shared with the caller.
		this.allEvents = events.toMutableList()
		notifyDataSetChanged()
	}

	fun clearEvents() {
		this.allEvents = mutableListOf()
		notifyDataSetChanged()
	}

	fun collapseCard() {
		this.expandedEventPosition = null
	}

	private fun collapseEventInPosition(position: Int?) {
		position?.let {
			notifyItemChanged(position)
		}
	}

	/**
	 * Returns the new position so that the setter stores it as the expanded row.
	 */
	private fun changeExpandedEvent(oldPosition: Int?, newPosition: Int?): Int? {
		oldPosition?.let { notifyItemChanged(it) }
		newPosition?.let { notifyItemChanged(it) }
		return newPosition
	}

	private companion object : DiffUtil.ItemCallback<EventInfo>() {

		override fun areItemsTheSame(
			oldItem: EventInfo,
			newItem: EventInfo
		): Boolean {
			return oldItem.hashCode() == newItem.hashCode()
		}

		override fun areContentsTheSame(
			oldItem: EventInfo,
			newItem: EventInfo
		): Boolean {
			return oldItem == newItem
		}
	}

}
