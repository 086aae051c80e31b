/*
 * Feeds a RecyclerView an effectively endless list of time slices, each intervalInMillis long and
 * counting back from endTime. Each cell is bound with the merged events, its slice end, the shared
 * time stream and the icon listener. Replacing eventList or intervalInMillis recomputes the window
 * and the merged events, then redraws everything.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.SDK.Utils.EventRecordHelper
import br.com.pelretra.integrador.utils.inflate
import io.reactivex.Observable
import java.util.Date

class TimeLineAdapter(
    eventList: List<EventRecord>,
    intervalInMillis: Long,
    val timeObservable: Observable<Long>
) : RecyclerView.Adapter<TimeLineViewHolder>() {

    var eventList = eventList
        set(value) {
            field = value
            recalculateTimes()
            notifyDataSetChanged()
        }
    var intervalInMillis = intervalInMillis
        set(value) {
            field = value
            recalculateTimes()
            notifyDataSetChanged()
        }
    var listener: VideoTimeLineCell.DrawEventIconListener? = null
    var endTime = Date().time
        set(value) {
            // Rounds down to a whole interval, e.g. 125000 with a 60000 interval becomes 120000;
            // intervalInMillis must be nonzero here.
            field = value - value % intervalInMillis
        }
    var startTime = Date().time - (24 * 60 * 60 * 1000)
        set(value) {
            field = value - value % intervalInMillis
        }
    var mergedEvents = EventRecordHelper.mergeEvents(eventList, intervalInMillis)

    private fun recalculateTimes() {
        val now = Date().time
        // Leaves 100 intervals of room after now; the start falls one interval before the earliest
        // event, or 24 hours back when the list is empty.
        endTime = now + (intervalInMillis * 100)
        startTime = (eventList.minByOrNull { it.startTime }?.startTime ?: (now - (24 * 60 * 60 * 1000))) - intervalInMillis
        mergedEvents = EventRecordHelper.mergeEvents(eventList, intervalInMillis)
    }

    override fun onBindViewHolder(holder: TimeLineViewHolder, position: Int) {
        // Position p ends at endTime minus (p + 1) intervals: with endTime 600000 and interval
        // 60000, position 0 ends at 540000 and position 2 at 420000.
        val cellEndTime = endTime - (position * intervalInMillis + (intervalInMillis))
        holder.bind(mergedEvents, cellEndTime, intervalInMillis, timeObservable, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeLineViewHolder {
        return TimeLineViewHolder(parent.inflate(R.layout.view_time_line_cell))
    }

    override fun onViewRecycled(holder: TimeLineViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = Int.MAX_VALUE
}
