/*
 * Fills one face-event search result row in a RecyclerView and passes user actions to an
 * EventsFoundListener. bind stores the expanded flag, then sets the texts, filter icons and
 * images, attaches click listeners, and finally applies the expanded or collapsed layout. The row
 * never expands or collapses itself: expand clicks only report the adapter position and the
 * opposite of the stored flag, so the look changes only on a later bind. The search type changes
 * the content: FACE_RECOGNITION adds the person name, similarity, person id and a database face
 * image, while other types show a detection label and the channel name.
 */
package br.com.pelretra.guardianrefactor.modules.advancedSearch.faceEvents.fragments

import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemFaceEventBinding
import br.com.pelretra.guardianrefactor.modules.advancedSearch.AdvancedSearchType
import br.com.pelretra.guardianrefactor.modules.advancedSearch.EventsFoundListener
import br.com.pelretra.guardianrefactor.utils.extensions.showTooltip
import br.com.pelretra.guardianrefactor.utils.helpers.LanguageHelper
import br.com.pelretra.guardianrefactor.video.models.FaceEventInfo
import java.text.SimpleDateFormat

class FaceEventsFoundViewHolder(
    private val binding: ItemFaceEventBinding,
    private val listener: EventsFoundListener,
    private val advancedSearchType: AdvancedSearchType,
) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        /**
         * Dismiss time passed to showTooltip for every filter and person-id tooltip in this row.
         */
        const val TOOLTIP_TIME_TO_DISMISS_FACE_EVENT = 2000L
    }

    /**
     * Set on each bind; the click lambdas read it when tapped, so they always ask for the opposite
     * of the state currently shown.
     */
    private var isExpanded: Boolean = false

    /**
     * Every view is set on every call, including hidden states, because a recycled holder keeps
     * whatever the previous event left in its views.
     */
    fun bind(
        event: FaceEventInfo,
        isExpanded: Boolean,
    ) {
        this.isExpanded = isExpanded
        setupEventCard(event)
        setupListeners(event)
        setupExpandedOrCollapsedState(isExpanded)
    }

    private fun setupEventCard(event: FaceEventInfo) {
        setupTextLabels(event)
        setupFilterIcons(event)
        setEventImages(event)
    }

    private fun setupTextLabels(event: FaceEventInfo) {
        binding.apply {
            // A new formatter is built on each bind using the app locale, giving day/month/year, a
            // dash, then 24-hour time with seconds.
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", LanguageHelper.getAppLocale())
            textEventTime.text = simpleDateFormat.format(event.eventTime.time).toString()
            // Face recognition shows the person name and the similarity (via toString); other
            // search types show a fixed detection label and the channel name instead.
            if (advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
                textFirstLabel.text = itemView.context.getString(R.string.person_name, event.personName)
                textSecondLabel.text =
                    itemView.context.getString(R.string.event_similarity, event.filters.similarity.toString())
            } else {
                textFirstLabel.text = itemView.context.getString(R.string.event_type_face_detection)
                textSecondLabel.text = event.channelName
            }
        }
    }

    /**
     * Each attribute icon is shown only when that filter is non-null and yields an icon resource;
     * otherwise it is set to GONE so a recycled row does not keep an old icon.
     */
    private fun setupFilterIcons(event: FaceEventInfo) {
        binding.apply {
            event.filters.let { eventFilters ->
                genderIcon.also {
                    val iconResId = eventFilters.gender?.getEventFoundIconFilter()

                    if (iconResId !== null) {
                        it.setImageResource(iconResId)
                        it.visibility = VISIBLE
                    } else {
                        it.visibility = GONE
                    }
                }

                ageIcon.also {
                    val iconResId = eventFilters.age?.getEventFoundIconFilter()

                    if (iconResId !== null) {
                        it.setImageResource(iconResId)
                        it.visibility = VISIBLE
                    } else {
                        it.visibility = GONE
                    }
                }

                beardIcon.also {
                    val iconResId = eventFilters.beard?.getEventFoundIconFilter()

                    if (iconResId !== null) {
                        it.setImageResource(iconResId)
                        it.visibility = VISIBLE
                    } else {
                        it.visibility = GONE
                    }
                }

                maskIcon.also {
                    val iconResId = eventFilters.mask?.getEventFoundIconFilter()
                    if (iconResId != null) {
                        it.setImageResource(iconResId)
                        it.visibility = VISIBLE
                    } else {
                        it.visibility = GONE
                    }
                }

                // Glasses must stay last: its visibility depends on the four icons above, which
                // shouldShowGlassesFilterIcon reads as they were just set. If mask is null, mask
                // is GONE and glasses stays hidden even when a glasses filter exists.
                glassesIcon.also {
                    val iconResId = eventFilters.glasses?.getEventFoundIconFilter()
                    if (iconResId !== null) {
                        it.setImageResource(iconResId)
                        it.visibility = if (shouldShowGlassesFilterIcon()) VISIBLE else GONE
                    } else {
                        it.visibility = GONE
                    }
                }

                // The person-id badge appears only in face recognition when personId differs from
                // the empty string.
                if (event.personId != "" && advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
                    personIdIcon.text = event.personId
                    personIdIcon.visibility = VISIBLE
                } else {
                    personIdIcon.visibility = GONE
                }
            }
        }
    }

    // The glasses icon is only shown when all the other filter icons are visible
    private fun shouldShowGlassesFilterIcon(): Boolean {
        // Checks only visibility, not the filter values, so the result depends entirely on the
        // order in setupFilterIcons.
        return arrayOf(
            binding.genderIcon,
            binding.ageIcon,
            binding.beardIcon,
            binding.maskIcon
        ).all { it.visibility == VISIBLE }
    }

    /**
     * Listeners are reattached on every bind so the lambdas capture the current event rather than
     * one from a previous use of this holder. The position is read when the click happens.
     */
    private fun setupListeners(event: FaceEventInfo) {
        binding.apply {
            // Three different areas of the row send the same expand request.
            collapseIcon.setOnClickListener {
                listener.onExpandClicked(absoluteAdapterPosition, !isExpanded)
            }
            eventSnapshotAndInfosLayout.setOnClickListener {
                listener.onExpandClicked(absoluteAdapterPosition, !isExpanded)
            }
            snapshotLayout.setOnClickListener {
                listener.onExpandClicked(absoluteAdapterPosition, !isExpanded)
            }
            // Tapping the event image does the same as the play button.
            eventImage.setOnClickListener {
                onPlayClicked(event)
            }
            playButton.setOnClickListener {
                onPlayClicked(event)
            }
            downloadButton.setOnClickListener {
                listener.onDownloadClicked(event.channelIndex, event.eventTime.timeInMillis)
            }
            shareButton.setOnClickListener {
                listener.onShareClicked(event.channelIndex, event.eventTime.timeInMillis)
            }
            // Each attribute tooltip shows the filter's toString text under the icon that was
            // tapped.
            genderIcon.setOnClickListener {
                itemView.context.showTooltip(
                    event.filters.gender.toString(),
                    TOOLTIP_TIME_TO_DISMISS_FACE_EVENT
                ).showAlignBottom(genderIcon)
            }
            ageIcon.setOnClickListener {
                itemView.context.showTooltip(
                    event.filters.age.toString(),
                    TOOLTIP_TIME_TO_DISMISS_FACE_EVENT
                ).showAlignBottom(ageIcon)
            }
            beardIcon.setOnClickListener {
                itemView.context.showTooltip(
                    event.filters.beard.toString(),
                    TOOLTIP_TIME_TO_DISMISS_FACE_EVENT
                ).showAlignBottom(beardIcon)
            }
            glassesIcon.setOnClickListener {
                itemView.context.showTooltip(
                    event.filters.glasses.toString(),
                    TOOLTIP_TIME_TO_DISMISS_FACE_EVENT
                ).showAlignBottom(glassesIcon)
            }
            maskIcon.setOnClickListener {
                itemView.context.showTooltip(
                    event.filters.mask.toString(),
                    TOOLTIP_TIME_TO_DISMISS_FACE_EVENT
                ).showAlignBottom(maskIcon)
            }
            // The person-id tooltip wraps the id in a formatted string resource.
            personIdIcon.setOnClickListener {
                itemView.context.showTooltip(
                    itemView.context.getString(R.string.tooltip_id, event.personId.toString()),
                    TOOLTIP_TIME_TO_DISMISS_FACE_EVENT
                ).showAlignBottom(personIdIcon)
            }
        }
    }

    /**
     * Each image falls back to a placeholder drawable when its bitmap is null, so a recycled view
     * never shows the previous event's picture.
     */
    private fun setEventImages(event: FaceEventInfo) {
        binding.apply {
            snapshotFromEvent.apply {
                event.faceImage?.let {
                    setImageBitmap(it)
                } ?: setImageResource(R.drawable.ic_fr_no_face_image_event)
            }
            eventImage.apply {
                event.eventImage?.let {
                    setImageBitmap(it)
                } ?: setImageResource(R.drawable.ic_fr_no_event_image)
            }
            // The database face is shown only for face recognition. There the event snapshot gets
            // a 2px white stroke to set it apart from the database image. In other modes the
            // stroke width goes back to 0 and the color is left unchanged.
            snapshotFaceFromDatabase.apply {
                if (advancedSearchType == AdvancedSearchType.FACE_RECOGNITION) {
                    this.visibility = VISIBLE
                    event.databaseImage?.let {
                        setImageBitmap(it)
                    } ?: setImageResource(R.drawable.ic_fr_no_face_image_database)
                    snapshotFromEvent.strokeWidth = 2f
                    snapshotFromEvent.strokeColor = AppCompatResources.getColorStateList(itemView.context, R.color.white)
                } else {
                    this.visibility = GONE
                    snapshotFromEvent.strokeWidth = 0f
                }
            }
        }
    }

    /**
     * Play requests carry only the channel index and the event time in milliseconds, the same pair
     * used for download and share.
     */
    private fun onPlayClicked(event: FaceEventInfo) {
        listener.onPlayClicked(event.channelIndex, event.eventTime.timeInMillis)
    }

    /**
     * Also reassigns the field, so calling it directly keeps the click lambdas consistent with
     * what is displayed.
     */
    private fun setupExpandedOrCollapsedState(isExpanded: Boolean) {
        this.isExpanded = isExpanded

        // The arrow points up when expanded and down when collapsed.
        val expandDrawable = if (isExpanded) {
            R.drawable.ic_arrow_up_advanced_search
        } else {
            R.drawable.ic_arrow_down_advanced_search
        }

        binding.apply {
            // Collapsed rows show the divider and hide the card body; expanded rows do the
            // opposite.
            collapsedDivisor.isVisible = !isExpanded
            eventCardLayout.isGone = !isExpanded
            collapseIcon.setImageResource(expandDrawable)
        }
    }
}
