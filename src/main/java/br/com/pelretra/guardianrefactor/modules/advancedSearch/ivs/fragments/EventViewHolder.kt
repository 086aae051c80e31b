/*
 * Binds one found event, paired with its channel name, into an expandable list row and routes the
 * row's taps to the shared EventsFoundListener. bind fills the card, wires the listeners, then
 * applies the expanded state. Smart detections show their filter's icon and text. Other events
 * show a snapshot or a type icon, with the filter name appended to the type text. Expand taps
 * report the inverse of the bound isExpanded flag and do not change the row themselves, so the row
 * only changes when it is bound again.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.ivs.fragments

import android.graphics.Bitmap
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemIvsEventBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.EventsFoundListener
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.video.models.EventInfo
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs
import java.text.SimpleDateFormat

class EventViewHolder(
	private val binding: ItemIvsEventBinding,
	private val listener: EventsFoundListener,
) : RecyclerView.ViewHolder(binding.root) {

	private var isExpanded = false

	fun bind(event: Pair<String, EventInfo>, isExpanded: Boolean) {
		this.isExpanded = isExpanded
		setupEventCard(event.first, event.second)
		setupListeners(event.second)
		// Runs last because it sets eventCardLayout visibility, overriding the visibility that
		// setEventImage set on the non-smart path.
		setupExpandedOrCollapsedState(isExpanded)
	}

	private fun setupEventCard(channelName: String, eventInfo: EventInfo) {
		binding.apply {
			val typeFilter = eventInfo.eventFilter.toString()
			// The formatter is built on every bind with the app locale, and formats the event's
			// start instant as day/month/year, then a dash, then 24-hour time.
			textEventTime.text = SimpleDateFormat(
				"dd/MM/yyyy - HH:mm:ss",
				LanguageHelper.getAppLocale()
			).format(eventInfo.startTime.time)
			textSecondLabel.text = channelName

			if (eventInfo.eventType == EventTypeIvs.SMART_DETECTION) {
				snapshotFromEvent.setImageResource(eventInfo.eventFilter.getIconResource())
				eventImage.isVisible = false
				textFirstLabel.text = itemView.context.getString(eventInfo.eventFilter.getTextResource())
			} else {
				setEventImage(eventInfo.image, eventInfo.eventType.getIconResource())
				// A non-blank filter is appended after " - "; a blank filter leaves only the type
				// text.
				textFirstLabel.text =
					itemView.context.getString(eventInfo.eventType.getTextResource()) +
						(if (typeFilter.isNotBlank()) " - $typeFilter" else "")
			}
		}
	}

	private fun setupListeners(eventInfo: EventInfo) {
		binding.apply {

			eventInfoLayout.setOnClickListener {
				// absoluteAdapterPosition is read at click time, so it reflects the row's current
				// position rather than the position it had at bind time.
				listener.onExpandClicked(absoluteAdapterPosition, !isExpanded)
			}

			collapseIcon.setOnClickListener {
				listener.onExpandClicked(absoluteAdapterPosition, !isExpanded)
			}

			eventImage.setOnClickListener {
				// The snapshot and the play button trigger the same playback request.
				listener.onPlayClicked(eventInfo.channelIndex, getPlaybackStartTime(eventInfo))
			}

			playButton.setOnClickListener {
				listener.onPlayClicked(eventInfo.channelIndex, getPlaybackStartTime(eventInfo))
			}

			downloadButton.setOnClickListener {
				listener.onDownloadClicked(eventInfo.channelIndex, getPlaybackStartTime(eventInfo))
			}

			shareButton.setOnClickListener {
				listener.onShareClicked(eventInfo.channelIndex, getPlaybackStartTime(eventInfo))
			}
		}
	}

	private fun setEventImage(image: Bitmap?, icon: Int) {
		binding.apply {
			// A snapshot fills both the card thumbnail and the expanded image; without one, the
			// card falls back to the type icon and the large image is hidden.
			if (image != null) {
				snapshotFromEvent.setImageBitmap(image)
				eventImage.setImageBitmap(image)
				eventImage.isVisible = true
				eventCardLayout.isVisible = true
			} else {
				snapshotFromEvent.setImageResource(icon)
				eventImage.isVisible = false
				eventCardLayout.isVisible = true
			}
		}
	}

	// Events other than smart detections start playback five seconds earlier
	private fun getPlaybackStartTime(event: EventInfo) : Long {
		// For example, a start of 60000 ms plays from 60000 ms for a smart detection and from
		// 55000 ms for any other event type.
		return if (event.eventType == EventTypeIvs.SMART_DETECTION) event.startTime.timeInMillis
		else event.startTime.timeInMillis - 5 * 1000
	}

	private fun setupExpandedOrCollapsedState(isExpanded: Boolean) {
		this.isExpanded = isExpanded
		val iconResource = if (isExpanded) {
			R.drawable.ic_arrow_up_advanced_search
		} else {
			R.drawable.ic_arrow_down_advanced_search
		}

		binding.apply {
			collapsedDivisor.isVisible = !isExpanded
			eventCardLayout.isVisible = isExpanded
			collapseIcon.setImageResource(iconResource)
		}
	}
}
