/*
 * Binds one timeline cell to the time range for its adapter position and keeps its events view in
 * step with two shared Rx streams. bind first drops earlier subscriptions and view parameters. It
 * then computes the label time and the cell's start and end times through TimelineHelper,
 * configures the events view, and subscribes last. Scroll emissions make the view recalculate its
 * position, while event emissions clear the list, remove channels or update it. unbind and every
 * rebind dispose both subscriptions, so a recycled holder stops reacting on behalf of its previous
 * position.
 */
package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.text.format.DateUtils
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.TimelineCardBinding
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.models.EventSubjectOperation
import br.com.pelretra.guardianrefactor.video.models.TimelineEventSubject
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.EnumMap
import timber.log.Timber

class TimelineCellViewHolder(private val binding: TimelineCardBinding) :
    RecyclerView.ViewHolder(binding.root), Unbindable {

    private var scrollDisposable: Disposable? = null
    private var eventsDisposable: Disposable? = null

    fun bind(baseTime: Long,
             interval: TimelineInterval,
             isSingleView: Boolean,
             dxCursor: Int,
             drawCallback: (EnumMap<EventType, Pair<String, TimelineEventTypePositions>?>) -> Unit,
             scrollSubject: PublishSubject<Boolean>,
             eventsSubject: BehaviorSubject<TimelineEventSubject>) {

        // Without this, a rebound holder would keep its old subscriptions and handle each emission
        // once per earlier bind.
        releaseResources()

        val time = TimelineHelper.getReferenceRoundedTime(baseTime, bindingAdapterPosition, interval)
        val (startTime, endTime) = TimelineHelper.getItemTimeRange(baseTime, bindingAdapterPosition, interval)
        val timeText = DateUtils.formatDateTime(binding.root.context, time, DateUtils.FORMAT_SHOW_TIME)

        binding.apply {
            positionText.text = timeText
            eventsView.apply {
                setupView(bindingAdapterPosition, startTime, endTime, dxCursor, isSingleView, drawCallback)
                // The position is recalculated right away so the view is correct before the first
                // scroll emission arrives.
                recalculatePosition()
            }
        }
        // Subscribing after setup matters because a BehaviorSubject replays its latest value at
        // once on subscribe, and that value must reach an already configured view.
        setupListeners(scrollSubject, eventsSubject)
    }

    private fun setupListeners(scrollSubject: PublishSubject<Boolean>, eventsSubject: BehaviorSubject<TimelineEventSubject>) {
        scrollDisposable = scrollSubject.subscribe({
            binding.eventsView.recalculatePosition()
        }, { error ->
            Timber.e(error, "ViewHolder position $bindingAdapterPosition scrollSubject error")
        }, {
            Timber.d("ViewHolder position $bindingAdapterPosition scrollSubject completed")
        })

        eventsDisposable = eventsSubject.subscribe({ timelineEventSubject ->
            with (binding.eventsView) {
                when(timelineEventSubject.operationType) {
                    EventSubjectOperation.CLEAR_LIST -> clearEventsList()
                    // Only each event's channelPair is used, collected into a set so repeated
                    // channels are removed once.
                    EventSubjectOperation.REMOVE_CHANNEL -> removeEventsByChannel(timelineEventSubject.events.map { it.channelPair }.toSet())
                    EventSubjectOperation.UPDATE_LIST -> updateEventsList(timelineEventSubject)
                    else -> {}
                }
            }
        }, { error ->
            Timber.e(error, "ViewHolder position $bindingAdapterPosition eventsSubject error")
        }, {
            Timber.d("ViewHolder position $bindingAdapterPosition eventsSubject completed")
        })
    }

    private fun releaseResources() {
        scrollDisposable?.dispose()
        eventsDisposable?.dispose()
        scrollDisposable = null
        eventsDisposable = null
        // View parameters are cleared after both subscriptions are disposed, so no emission can
        // touch the view while it is being reset.
        binding.eventsView.clearParameters()
    }

    override fun unbind() {
        releaseResources()
    }
}
