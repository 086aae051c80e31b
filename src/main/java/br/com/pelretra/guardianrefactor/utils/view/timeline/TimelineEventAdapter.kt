/*
 * Feeds RecyclerView an effectively endless run of timeline cells, all bound from shared settings:
 * base time, interval, single-view flag, cursor offset, draw callback and the two Rx subjects.
 * Each holder derives its own time range from its position, so the adapter keeps no per-item data.
 * Holders are unbound when recycled, or when recycling fails, which releases their subscriptions.
 * updateAdapterParameters changes the base time and settings and then rebinds every cell.
 */
package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.TimelineCardBinding
import br.com.pelretra.guardianrefactor.video.models.TimelineEventSubject
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.Date
import java.util.EnumMap

class TimelineEventAdapter(timeInMillis: Long,
                           private var interval: TimelineInterval,
                           private var isSingleView: Boolean,
                           private var dxCursor: Int,
                           private val drawCallback: (EnumMap<EventType, Pair<String, TimelineEventTypePositions>?>) -> Unit,
                           private val scrollSubject: PublishSubject<Boolean>,
                           private val eventsSubject: BehaviorSubject<TimelineEventSubject>) :
    RecyclerView.Adapter<TimelineCellViewHolder>() {

    /**
     * The Date is mutated in place by updateAdapterParameters, so baseTime always reads the latest
     * value.
     */
    private val baseDate = Date(timeInMillis)

    val baseTime: Long
        get() = baseDate.time

    // Practically endless timeline
    override fun getItemCount() = Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineCellViewHolder {
        val binding = TimelineCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TimelineCellViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TimelineCellViewHolder, position: Int) {
        holder.bind(baseTime, interval, isSingleView, dxCursor, drawCallback, scrollSubject, eventsSubject)
    }

    override fun onViewRecycled(holder: TimelineCellViewHolder) {
        // Unbinding before the superclass call disposes the holder's subscriptions before it goes
        // into the pool.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: TimelineCellViewHolder): Boolean {
        // The holder is unbound even when it can't be recycled, so its subscriptions do not
        // outlive it.
        holder.unbind()
        return super.onFailedToRecycleView(holder)
    }

    fun updateAdapterParameters(timeInMillis: Long, interval: TimelineInterval, isSingleView: Boolean) {
        baseDate.time = timeInMillis
        this.interval = interval
        this.isSingleView = isSingleView
        // A full refresh is needed because every cell's time range depends on the base time and
        // interval; dxCursor is not changed here and keeps its constructor value.
        notifyDataSetChanged()
    }
}
