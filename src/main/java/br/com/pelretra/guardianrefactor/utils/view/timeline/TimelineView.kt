/*
 * Shows a horizontal, scrollable timeline of recorded events for one or more channels, with a
 * fixed cursor marking the selected time. Events are kept per channel in raw form and merged for
 * the current interval. The merged union is pushed to the adapter through a BehaviorSubject, and
 * scroll ticks go through a PublishSubject. Times and pixels convert through millisPerPx and the
 * cell width. Attaching posts initTimeline, which builds the adapter and listeners and sets
 * isInitialized; until then, setters only store state. When a scroll settles and SCROLL_TIMEOUT
 * passes, the time under the screen centre is reported to the listener.
 */
package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.TimelineLayoutBinding
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer
import br.com.pelretra.guardianrefactor.utils.extensions.screenCenter
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.EventRecord
import br.com.pelretra.guardianrefactor.video.models.EventSubjectOperation
import br.com.pelretra.guardianrefactor.video.models.TimelineChannelRecords
import br.com.pelretra.guardianrefactor.video.models.TimelineEventSubject
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.EnumMap
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import timber.log.Timber

class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Width in pixels of one adapter cell; one cell spans interval.milliseconds.
     */
    private val cellSize = resources.getDimension(R.dimen.timeline_card_width)
    /**
     * X coordinate treated as the needle position when finding the centred item and reading its
     * time.
     */
    private val screenCenter = context.screenCenter
    private val binding = TimelineLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * A var because cleanTimeline completes it and initTimeline has to create a new one after the
     * view is attached again.
     */
    private var scrollSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * A BehaviorSubject, so an adapter that subscribes after an emission still receives the latest
     * event list.
     */
    private var eventsSubject: BehaviorSubject<TimelineEventSubject> = BehaviorSubject.create()
    private val scrollHandler = Handler(Looper.getMainLooper())
    private var isInitialized = false
    /**
     * True from the first non-idle scroll state until SCROLL_TIMEOUT after the scroll goes idle;
     * while set, scrollTimelineTo does nothing and onScrolled keeps currentTimestamp in sync.
     */
    private var isScrolling = false
    private var selectedItemPosition: Int = 0
    private lateinit var timelineAdapter: TimelineEventAdapter
    private var disposable: Disposable? = null
    /**
     * Example: an interval of 300000 ms over a 150 px cell gives 2000 ms per pixel.
     */
    private var millisPerPx = getMillisPerPx(TimelineInterval.FIVE_MINUTES)
    /**
     * Largest pixel jump scrollTimelineTo applies with scrollBy; larger jumps rebuild the position
     * through resetTimelineParameters.
     */
    private val maxOffsetPx = resources.displayMetrics.widthPixels
    /**
     * When false, the item touch listener intercepts every touch, so the user cannot drag the
     * list.
     */
    private var canScrollManually = true
    /**
     * Listeners stay on the RecyclerView across detach and reattach, so this keeps initTimeline
     * from adding them twice.
     */
    private var listenersAdded = false
    var isSingleView = true
        set(value) {
            // Also changes shouldShowIcons, so setDrawEvent starts or stops clearing icons on its
            // next callback.
            field = value
            if (isInitialized) {
                resetTimelineParameters(currentTimestamp, interval, value)
            }
        }

    var showEventType: Set<EventType> = EventType.values().toSet()
        private set

    /**
     * Union of the interval-merged sets (the second element of each pair) across all channels; it
     * is rebuilt on every read.
     */
    private val mergedList: Set<TimelineChannelRecords> get() = eventsList.values.map { it.second }.flatten().toSet()

    var interval: TimelineInterval = TimelineInterval.FIVE_MINUTES
        private set(value) {
            field = value
            // Every assignment recomputes millisPerPx, so pixel and time conversions always follow
            // the current interval.
            millisPerPx = getMillisPerPx(value)
        }
    var currentTimestamp: Long = System.currentTimeMillis()
        private set

    private var listener: TimelineContainer.TimelineListener? = null
    private var pixelDiff = 0f

    // Keeps the events of each channel, paired with their interval-merged version.
    // This is used to avoid recalculate merging the events.
    // Key: Channel, Value Pair (Set<TimelineChannelRecords>(events), Set<TimelineChannelRecords>(interval-merged events))
    private val eventsList = mutableMapOf<ChannelPair, Pair<Set<TimelineChannelRecords>, Set<TimelineChannelRecords>>>()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isInitialized.not()) {
            initTimeline()
        }
    }

    /**
     * Cleans up before super so the adapter and subjects are released while the view is still
     * attached.
     */
    override fun onDetachedFromWindow() {
        cleanTimeline()
        super.onDetachedFromWindow()
    }

    /**
     * Only the interval is saved; the current timestamp is not restored.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(SUPER_SAVED_STATE, super.onSaveInstanceState())
        bundle.putInt(INTERVAL, interval.position)

        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var superState = state
        if (state is Bundle) {
            superState = state.getParcelable(SUPER_SAVED_STATE)
            // Restoring goes through setIntervalValue, so the stored events are merged again if
            // the view is already initialized.
            val pos = state.getInt(INTERVAL, TimelineInterval.FIVE_MINUTES.position)
            setIntervalValue(TimelineInterval.from(pos))
        }
        super.onRestoreInstanceState(superState ?: state)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Screen size can change with the configuration, so the adapter is rebuilt for the same
        // time and the cursor is realigned.
        resetTimelineParameters(currentTimestamp, interval, isSingleView)
    }

    /**
     * Sets the interval value of the timeline and updates its view.
     * @param newInterval display step of the timeline.
     */
    fun setIntervalValue(newInterval: TimelineInterval) {
        // Returning early avoids re-merging every channel when nothing changed.
        if (interval == newInterval) return
        
        interval = newInterval
        if (isInitialized) {
            resetTimelineParameters(currentTimestamp, interval, isSingleView)

            // Merge the stored events again for the new interval
            val events = eventsList.values.map { it.first }.flatten().toMutableSet()
            setEventsList(events)
        }
    }

    /**
     * Resets the timeline to match the given time parameter.
     * @param timeInMillis to reset timeline to.
     * @param shouldResetTimelineParams boolean value specifying if all the
     * timeline parameters should change.
     */
    fun scrollTimelineTo(timeInMillis: Long, shouldResetTimelineParams: Boolean) {
        if (!isInitialized) {
            // The stored time is what initTimeline later passes to setupAdapter.
            currentTimestamp = timeInMillis
            return
        }
        
        // Force timeline parameters to be reset
        if (shouldResetTimelineParams) {
            resetTimelineParameters(timeInMillis, interval, isSingleView)
            return
        }
        
        // Ignore any call while scrolling is running
        if (isScrolling) return

        // Fractional pixels build up in pixelDiff, so slow updates still move the list. Example at
        // 2000 ms/px with steps of 3000 ms: the first call gives diffX 1.5, pixelDiff 0.5 and
        // scrolls 1 px. The second call brings pixelDiff to 1.0, so it drops to 0 and diffX
        // becomes 2.5, scrolling 2 px. That makes 3 px for 6000 ms.
        var diffX = (timeInMillis - currentTimestamp) / millisPerPx.toFloat()
        pixelDiff += diffX % 1
        if (pixelDiff >= 1) {
            pixelDiff--
            diffX += 1
        } else if (pixelDiff <= -1) {
            pixelDiff++
            diffX -= 1
        }
        val dx = diffX.toInt()

        // Updated even when dx is 0, so the next call measures from this time.
        currentTimestamp = timeInMillis

        if (dx != 0) {
            // Adjustment in pixels the timeline needs to scroll
            if (abs(diffX) <= maxOffsetPx) {
                binding.timelineRecyclerView.scrollBy(dx, 0)
            } else {
                resetTimelineParameters(timeInMillis, interval, isSingleView)
            }
        }
    }

    fun enableTimeline(enable: Boolean) {
        with(binding.alphaView) {
            // When disabled, the overlay covers the list and sends clicks to
            // listener.onTimelineClicked instead of scrolling.
            visibility = if (enable) GONE else VISIBLE
            if (enable) setOnClickListener(null) else setOnClickListener {
                listener?.onTimelineClicked()
            }
        }
    }

    fun setEventsList(timelineChannelRecords: Set<TimelineChannelRecords>) {
        // Each channel in the input replaces its stored entry entirely. Channels missing from the
        // input keep their previous events.
        val groupedEvents = timelineChannelRecords.groupBy { it.channelPair }

        groupedEvents.forEach { (channel, records) ->
            val events = records.toMutableSet()
            val eventsByInterval = mergeEvents(events, interval)
            eventsList[channel] = Pair(events, eventsByInterval)
        }

        if (isInitialized) {
            eventsSubject.onNext(TimelineEventSubject(mergedList, showEventType, EventSubjectOperation.UPDATE_LIST))
        }
    }

    fun clearEventsList() {
        eventsList.clear()
        if (isInitialized) {
            eventsSubject.onNext(
                TimelineEventSubject(
                    mutableSetOf(),
                    showEventType,
                    EventSubjectOperation.CLEAR_LIST,
                )
            )
        }
    }

    fun removeEventsByChannel(channelList: Set<ChannelPair>) {
        val channelsRecords = mutableSetOf<TimelineChannelRecords>()
        channelList.forEach {
            // Remove all records of an specific channel
            eventsList.remove(it)
            // Placeholder records with no events (timeDiff 0, position -1) only tell the adapter
            // which channels to drop.
            channelsRecords.add(TimelineChannelRecords(it, 0L, -1, mutableListOf()))
        }

        if (isInitialized) {
            eventsSubject.onNext(TimelineEventSubject(channelsRecords, showEventType, EventSubjectOperation.REMOVE_CHANNEL))
        }
    }

    fun reloadTimeline() {
        // The overlay shown here is hidden by setupAdapter because isReload is true.
        showTimeLineLoading(true)
        setupAdapter(currentTimestamp, true)
    }

    /**
     * Sets the list of events to show on the Timeline
     * according to their types.
     * @param eventTypes to show on Timeline
     */
    fun setShowEventType(eventTypes: Set<EventType>) {
        showEventType = eventTypes
        if (isInitialized) {
            // Sends the stored merged events again so the adapter can filter them by the new
            // types.
            eventsSubject.onNext(TimelineEventSubject(mergedList, eventTypes, EventSubjectOperation.UPDATE_LIST))
        }
    }

    /**
     * Sets the [TimelineView] Listener.
     * @param listener instance.
     */
    fun setTimelineListener(listener: TimelineContainer.TimelineListener) {
        this.listener = listener
    }

    fun setCanScrollManually(canScroll: Boolean) {
        canScrollManually = canScroll
    }

    /**
     * Posted so it runs after layout, when the cursor's screen position and the RecyclerView size
     * are known. isInitialized becomes true only at the end of this runnable.
     */
    private fun initTimeline() = post {

        // The timeline can be cleaned and attached again, leaving both
        // subjects completed, so they need to be recreated.
        if (scrollSubject.hasComplete()) scrollSubject = PublishSubject.create()
        if (eventsSubject.hasComplete()) eventsSubject = BehaviorSubject.create()

        // Emitted before the adapter exists; the BehaviorSubject replays it when the adapter
        // subscribes.
        eventsSubject.onNext(TimelineEventSubject(mergedList, showEventType, EventSubjectOperation.UPDATE_LIST))
        setupAdapter(currentTimestamp)
        setupListeners()
        isInitialized = true
    }

    private fun cleanTimeline() {
        isInitialized = false

        // Removing the adapter before completing the subjects stops the adapter from reacting to
        // the completion through a view that is being detached.
        binding.timelineRecyclerView.adapter = null

        scrollSubject.onComplete()
        eventsSubject.onComplete()

        // Drops a pending scroll timeout so updateSelectedTime cannot report a time after detach.
        scrollHandler.removeCallbacksAndMessages(null)
        isScrolling = false
    }

    private fun setTime(timeInMillis: Long) {
        currentTimestamp = timeInMillis
        if (isInitialized) {
            resetTimelineParameters(timeInMillis, interval, isSingleView)
        }
    }

    private fun setupAdapter(timeInMillis: Long, isReload: Boolean = false) {
        val cursorPosition = IntArray(2)
        binding.timelineCursor.getLocationOnScreen(cursorPosition)
        // Screen x of the cursor, passed to the adapter as dxCursor.
        val cursorX = cursorPosition[0]

        // In landscape mode the adapter is built after a short delay.
        val buildAdapterDelay = if (isLandscape) 300L else 0L

        // A new build cancels any pending one, so only the latest timer builds the adapter.
        disposable?.dispose()
        disposable = Observable
            .timer(buildAdapterDelay, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The timer emits only once, so the subscription is released as soon as it fires.
                disposable?.dispose()

                // Setup Timeline
                with(binding.timelineRecyclerView) {
                    timelineAdapter = TimelineEventAdapter(
                        timeInMillis = timeInMillis,
                        interval = interval,
                        isSingleView = isSingleView,
                        dxCursor = cursorX,
                        drawCallback = this@TimelineView::setDrawEvent,
                        scrollSubject = scrollSubject,
                        eventsSubject = eventsSubject
                    )

                    // With reverseLayout set to true, adapter positions run from right to left.
                    // The offset math in getItemOffset and getTimestampFromItem is inverted to
                    // match.
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
                    adapter = timelineAdapter

                    // Must come after the adapter is assigned, because it reads itemCount and
                    // baseTime from timelineAdapter.
                    setTimelineToTime(timeInMillis)
                }

                // Hide TimeLine loading
                if (isLandscape || isReload) {
                    showTimeLineLoading(false)
                }
            }
    }

    private fun setupListeners() {
        if (listenersAdded) return
        listenersAdded = true
        binding.timelineRecyclerView.apply {
            addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) =
                    if (canScrollManually) super.onInterceptTouchEvent(rv, e) else true
            })
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    onTimelineScrollChanged(newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    getItemOnCenterPosition()?.let { (pos, offsetRight) ->
                        if (isScrolling) currentTimestamp = getTimestampFromItem(offsetRight, pos)
                    }
                    super.onScrolled(recyclerView, dx, dy)
                    // Tells the adapter on every scroll step, whatever its source.
                    scrollSubject.onNext(true)
                }
            })
        }
    }

    /**
     * Adapter callback; icons are cleared unless the view is single view in portrait.
     */
    internal fun setDrawEvent(events: EnumMap<EventType, Pair<String, TimelineEventTypePositions>?>) {
        if (!shouldShowIcons) events.clear()
        binding.timelineIconsView.setEventsIcons(events)
    }

    /**
     * Works on each channel independently. Events are sorted by start, padded to the interval's
     * minimum length, and folded into the last kept event of the same type when they start within
     * mergeInterval of its end. Example at FIFTEEN_MINUTES (minimum 60000, merge 90000): event
     * 0–10000 is padded by 25000 each side to -25000–35000. Event 100000–160000 starts 65000
     * later, so the first event extends to 160000. Every event needs a non-null endTime, or !!
     * throws.
     */
    private fun mergeEvents(
        timelineChannelRecords: Set<TimelineChannelRecords>,
        timelineInterval: TimelineInterval
    ): Set<TimelineChannelRecords> {

        val minimumEventRange = getMinimumEventRange(timelineInterval)
        val mergeInterval = getMergeInterval(timelineInterval)

        val mergedEvents = mutableSetOf<TimelineChannelRecords>()

        // Process each channel/camera independently
        for(channelRecords in timelineChannelRecords) {
            val mergedChannelRecords = TimelineChannelRecords(
                channelRecords.channelPair,
                channelRecords.timeDiff,
                channelRecords.positionOnScreen,
                mutableListOf()
            )

            // Events must be ordered to us process below
            val channelEvents = channelRecords.eventRecord.sortedBy { it.startTime }.toMutableList()

            // Tracking is per type, so events of other types in between do not stop a merge.
            val keepAliveEventsByType = mutableMapOf<EventType, EventRecord>()
            while (channelEvents.isNotEmpty()) {
                // Copied so that padding and extending change only the merged set, not the
                // caller's raw records.
                val event = channelEvents.removeAt(0).copy()

                val keepAlive = keepAliveEventsByType[event.type]
                val duration = event.endTime!! - event.startTime

                // Assuring that events have minimal duration time.
                if (duration < minimumEventRange) {
                    val halfMin = (minimumEventRange - duration) / 2
                    event.startTime -= halfMin
                    event.endTime = event.endTime!! + halfMin
                }

                // If event is too close to a keepAlive event
                val deltaWithLastEvent = event.startTime - (keepAlive?.endTime ?: 0L)
                if (keepAlive != null && deltaWithLastEvent < mergeInterval) {
                    // Extends the duration of the keepAlive event
                    keepAlive.endTime = maxOf(keepAlive.endTime!!, event.endTime!!)
                } else {
                    mergedChannelRecords.eventRecord.add(event) // Event valid
                    keepAliveEventsByType[event.type] = event // Current event becomes keepAlive
                }
            }

            mergedEvents.add(mergedChannelRecords)
        }

        return mergedEvents
    }

    private fun onTimelineScrollChanged(scrollState: Int) {
        // Every state change cancels a pending timeout, so touching again within SCROLL_TIMEOUT
        // postpones reporting the time.
        scrollHandler.removeCallbacksAndMessages(null)

        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            isScrolling = true
        } else if (isScrolling) {
            scrollHandler.postDelayed({
                isScrolling = false
                updateSelectedTime()
            }, SCROLL_TIMEOUT)
        }
    }

    private fun resetTimelineParameters(timeInMillis: Long, interval: TimelineInterval, isSingleView: Boolean) {
        Timber.d("Resetting timeline to match new time $timeInMillis and interval $interval")
        // A no-op until setupAdapter has created the adapter.
        if (this::timelineAdapter.isInitialized) {
            timelineAdapter.updateAdapterParameters(timeInMillis, interval, isSingleView)
            setTimelineToTime(timeInMillis)
        }
    }

    private fun setTimelineToTime(timeInMillis: Long) {
        currentTimestamp = timeInMillis

        // The middle item is the anchor for the requested time. Example: 1000 items gives position
        // 500. getItemOffset throws if that item starts after timeInMillis.
        val timeListPosition = timelineAdapter.itemCount / 2
        val layoutManager = linearLayoutManager

        // Scroll recycler view to timed position
        layoutManager?.let {
            scrollToCurrentTime(it, timeListPosition, timeInMillis)
        }

        selectedItemPosition = timeListPosition
    }

    private fun updateSelectedTime() {
        getItemOnCenterPosition()?.let { (pos, offsetRight) ->
            val newTimestamp = getTimestampFromItem(offsetRight, pos)

            selectedItemPosition = pos
            currentTimestamp = newTimestamp

            listener?.onNewTimeSet(newTimestamp)
        }
    }

    /**
     * ONE_MINUTE and FIVE_MINUTES apply no padding. The longer intervals widen short events so
     * they remain visible.
     */
    private fun getMinimumEventRange(timelineInterval: TimelineInterval) = when (timelineInterval) {
        TimelineInterval.ONE_MINUTE -> 0L
        TimelineInterval.FIVE_MINUTES -> 0L
        TimelineInterval.FIFTEEN_MINUTES -> 1000L * 60L
        TimelineInterval.THIRTY_MINUTES -> 1000L * 60L * 2L
        TimelineInterval.ONE_HOUR -> 1000L * 60L * 4L
    }

    /**
     * For the three longer intervals, the merge gap is 1.5 times the minimum event range.
     */
    private fun getMergeInterval(timelineInterval: TimelineInterval) = when (timelineInterval) {
        TimelineInterval.ONE_MINUTE -> 1000L * 5
        TimelineInterval.FIVE_MINUTES -> 1000L * 30
        TimelineInterval.FIFTEEN_MINUTES -> 1000L * 60L + 1000L * 30L
        TimelineInterval.THIRTY_MINUTES -> 1000L * 60L * 2L + 1000L * 60
        TimelineInterval.ONE_HOUR -> 1000L * 60L * 4L + 1000L * 60L * 2L
    }

    private fun getMillisPerPx(timelineInterval: TimelineInterval) =
        timelineInterval.milliseconds / resources.getDimensionPixelSize(R.dimen.timeline_card_width)

    private val linearLayoutManager get() = binding.timelineRecyclerView.layoutManager as? LinearLayoutManager

    // Returns the index of the child view in the center position and its right offset
    private fun getItemOnCenterPosition(): Pair<Int, Int>? {
        val layoutManager = linearLayoutManager ?: return null
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()

        var minOffsetFromCenter = Int.MAX_VALUE // Set the default tested value
        var position = 0
        var lastCenterOffsetRight = 0

        for (i in 0 until last - first + 1) {
            val view = layoutManager.getChildAt(i) ?: return null
            val offsetLeft = view.left
            val offsetRight = view.right
            val newOffsetFromCenter = abs(offsetLeft - screenCenter) + abs(offsetRight - screenCenter)

            if (minOffsetFromCenter <= newOffsetFromCenter)  break

            minOffsetFromCenter = newOffsetFromCenter
            position = i + first
            lastCenterOffsetRight = offsetRight
        }

        // Returns the adapter position (first + index) and the right edge of the best child.
        return position to lastCenterOffsetRight
    }

    private fun getTimestampFromItem(rightOffset: Int, position: Int): Long {
        // Discover the exact time the needle is pointing to
        val offsetDifference = cellSize - (rightOffset - screenCenter)

        val initialTime = TimelineHelper.getItemInitialTime(timelineAdapter.baseTime, position, interval)
        val timeDifference = (interval.milliseconds * (offsetDifference / cellSize)).toInt()

        return initialTime + timeDifference
    }

    private fun getItemOffset(position: Int, timeInMillis: Long): Float {
        val initialTime = TimelineHelper.getItemInitialTime(timelineAdapter.baseTime, position, interval) // position -> item position
        if (timeInMillis < initialTime) {
            throw IllegalArgumentException("Parameter initialTime ($initialTime) shouldn't be greater than timeInMillis ($timeInMillis)")
        } else {
            // Integer percentage of the cell elapsed. Example: 90000 of 300000 ms is 30, so with a
            // 150 px cell the offset is 150 − 45 = 105.
            val progress = (timeInMillis - initialTime) * 100 / (interval.milliseconds) // progress of the bar until the moment
            return cellSize - (cellSize * progress) / 100 // the return is de inverse of progress because the TimelineView is inverted
        }
    }

    private fun scrollToCurrentTime(layoutManager: LinearLayoutManager, adapterPosition: Int, timeInMillis: Long) {
        // Example: width 1080 with item offset 105 gives 435 px. Posted so the scroll is applied
        // after any pending layout.
        val offset = binding.timelineRecyclerView.width / 2 - getItemOffset(adapterPosition, timeInMillis)
        post {
            layoutManager.scrollToPositionWithOffset(adapterPosition, offset.toInt())
        }
    }

    private fun showTimeLineLoading(shouldShowLoading: Boolean) {
        if (shouldShowLoading) {
            binding.alphaView.visibility = VISIBLE
            binding.progress.visibility = VISIBLE
        } else {
            binding.alphaView.visibility = GONE
            binding.progress.visibility = GONE
        }
    }

    /**
     * Event icons appear only in single view and in portrait.
     */
    private val shouldShowIcons get() = isSingleView && isLandscape.not()

    private val isLandscape get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    companion object {
        /**
         * Delay in ms after the scroll goes idle before the selected time is committed and
         * reported.
         */
        private const val SCROLL_TIMEOUT = 1000L
        private const val INTERVAL = "INTERVAL"
        private const val SUPER_SAVED_STATE = "SUPER_SAVED_STATE"
    }
}
