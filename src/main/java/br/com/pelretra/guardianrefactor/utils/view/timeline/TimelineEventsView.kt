/*
 * Draws one timeline cell's event records as rounded or square bars, and in single view also
 * places icons and tracks which event sits under a shared cursor. Callers feed data through
 * updateEventsList, setupView, removeEventsByChannel and clearParameters, each of which schedules
 * a redraw. Each onDraw then runs a fixed pipeline: lay out rows (per channel when events overlap,
 * per event type in single view), turn records into pixel positions, work out each event's icon
 * state against the cursor, then paint. The cursor state is kept between draws in
 * eventsCursorPosition and eventsOnCursor, and reported to the drawCallback.
 */
package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.TimelineChannelRecords
import br.com.pelretra.guardianrefactor.video.models.TimelineEventSubject
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType

import java.util.EnumMap
import kotlin.math.max
import kotlin.math.min

/**
 * Works in two modes chosen by isSingleView: overlapped bars in channel rows without icons, or
 * single view with one row per event type, rounded bars and icons shown only in portrait.
 */
class TimelineEventsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private var position = 0
    private var initialTime = 0L
    private var endTime = 0L
    private var dxCursor = 0
    private var eventsList = mutableMapOf<ChannelPair, MutableSet<TimelineChannelRecords>>()
    /**
     * Time units per pixel. It is worked out on the first draw and kept until clearParameters sets
     * it back to zero, so a later change of width or time range alone does not recompute it.
     */
    private var timePerPx = 0
    /**
     * Used both as the right clamp for bars and as the width of the screen window in which the
     * cursor counts as inside this cell.
     */
    private val cellWidth = resources.getDimension(R.dimen.timeline_card_width)
    /**
     * Null means no filtering. Outside single view it holds every type.
     */
    private var showEventType: Set<EventType>? = null
    private var isSingleView = false
    /**
     * Reused buffer for getLocationOnScreen, so each cursor check avoids a new allocation.
     */
    private val viewXYLocation = IntArray(2)
    /**
     * Shortest bar length in pixels that may carry icons or be reported on the cursor.
     */
    private var minEventPxInterval = 0
    /**
     * Maps an event id to BETWEEN, LEFT or RIGHT, which tells paintEvents which of the event's
     * icons to draw. It outlives single draws, so only real changes cause a redraw.
     */
    private val eventsCursorPosition = hashMapOf<String, Int>()
    /**
     * For each event type, the id and row positions of the event under the cursor, or null. This
     * same map instance is handed to drawCallback.
     */
    private val eventsOnCursor = EnumMap<EventType, Pair<String, TimelineEventTypePositions>?>(EventType::class.java)
    private var drawCallback: ((EnumMap<EventType, Pair<String, TimelineEventTypePositions>?>) -> Unit)? = null

    //Eventos
    private var eventHeight = 0f
    private var radius = 0f
    private var iconMarginPxInterval = 0

    // Posições dos eventos
    private val eventsBasePositions =
        EnumMap<EventType, MutableList<TimelineEventPositions>>(EventType.values().associateWith { mutableListOf() })
    /**
     * Filled only in single view. It holds the row bounds and icon drawable for each event type.
     */
    private var eventsTypePositions = EnumMap<EventType, TimelineEventTypePositions>(EventType::class.java)
    /**
     * Filled only in overlapped mode, keyed by channel.
     */
    private var channelsRowsPositions = mutableMapOf<ChannelPair, TimelineChannelRowPositions>()

    private val areaPaint = Paint().apply {
        color = ResourcesCompat.getColor(resources, R.color.alarm_event, null)
    }

    /**
     * Set only by setupEventsTypePositions. It drives the corner radius in single view.
     */
    private var eventPaintArea = 0f

    init {
        setWillNotDraw(false)
    }

    /**
     * Row index for each type in single view, reusing the cursor-state constants as numbers:
     * MOTION 0, GENERAL 1, ALARM 2, IVS 3.
     */
    private fun getTimelinePosition(timelinePosition: EventType) = when (timelinePosition) {
        EventType.GENERAL -> LEFT
        EventType.MOTION -> BETWEEN
        EventType.ALARM -> RIGHT
        EventType.IVS -> 3
    }

    private fun isLandscape() =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    private fun shouldShowIcons() = isSingleView && !isLandscape()

    private fun shouldOverlapEvents() = !isSingleView

    /**
     * The order matters: row bounds feed setupEventsPosition, whose positions feed
     * checkDrawEventIcon, whose states decide which icons paintEvents draws in this same pass.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (shouldOverlapEvents()) setupChannelRowPositions() else setupEventsTypePositions()
        setupEventsPosition()
        // Passing false keeps this draw from requesting another draw. Any state change is already
        // used by paintEvents just below.
        checkDrawEventIcon(invalidate = false)
        paintEvents(canvas)
    }

    /**
     * isSingleView must be set here before updateEventsList runs, because updateEventsList reads
     * it to choose the type filter.
     */
    fun setupView(
        adapterPosition: Int,
        initialTime: Long,
        endTime: Long,
        dxCursor: Int,
        isSingleView: Boolean,
        drawCallback: (EnumMap<EventType, Pair<String, TimelineEventTypePositions>?>) -> Unit,
    ) {
        this.position = adapterPosition
        this.initialTime = initialTime
        this.endTime = endTime
        this.dxCursor = dxCursor
        this.isSingleView = isSingleView
        this.drawCallback = drawCallback
        invalidate()
    }

    /**
     * Runs after the current message, for example once scrolling has moved the view. It redraws
     * only when some event's cursor state changed.
     */
    fun recalculatePosition() {
        post { checkDrawEventIcon() }
    }

    /**
     * Replaces all records, grouped by channel. In single view only the subject's filter types are
     * shown.
     */
    fun updateEventsList(timelineEventSubject: TimelineEventSubject) {
        eventsList.clear()
        val (events, filterType) = timelineEventSubject
        val groupedEvents = events.groupBy { it.channelPair }
        groupedEvents.forEach { (key, value) ->
            eventsList[key] = value.toMutableSet()
        }
        showEventType = if (isSingleView) filterType else EventType.values().toSet()
        post { invalidate() }
    }

    fun clearEventsList() {
        eventsList.clear()
        post { invalidate() }
    }

    fun removeEventsByChannel(channelsToRemove: Set<ChannelPair>) {
        channelsToRemove.forEach { channelPair ->
            eventsList.remove(channelPair)
        }
        post { invalidate() }
    }

    /**
     * Resets layout and cursor state so the view can be bound again. The record list, type filter
     * and mode are kept.
     */
    fun clearParameters() {
        position = 0
        initialTime = 0
        endTime = 0
        dxCursor = 0
        timePerPx = 0
        eventsBasePositions.forEach { it.value.clear() }
        eventsTypePositions.clear()
        channelsRowsPositions.clear()
        eventsOnCursor.clear()
        eventsCursorPosition.clear()
        drawCallback = null
    }

    /**
     * Outside single portrait view it clears all cursor state and reports the empty map. Otherwise
     * it compares each event's icon centres with the cursor's screen x, stores a state per event
     * and fills eventsOnCursor.
     */
    private fun checkDrawEventIcon(invalidate: Boolean = true) {
        if (!shouldShowIcons()) {
            eventsOnCursor.clear()
            eventsCursorPosition.clear()
            drawCallback?.invoke(eventsOnCursor)
            return
        }

        // The view's left edge on screen stands for the cell's start time. For example, with
        // cursor 540 and cellWidth 300, the cell counts as under the cursor while its left x is
        // between 240 and 540. A cursor of 0 never does.
        getLocationOnScreen(viewXYLocation)
        val centerViewWithZeroSeconds = viewXYLocation[0]
        val centerCursorPosition = dxCursor
        val leftColumnOffsetPx = centerCursorPosition - cellWidth
        val isCenterCardOnScreen = centerCursorPosition != 0
                && centerViewWithZeroSeconds <= centerCursorPosition
                && centerViewWithZeroSeconds >= leftColumnOffsetPx
        var hasChanges = false

        eventsBasePositions.forEach { (eventType, eventsPositions) ->
            // Verificar IDs presentes no eventsCursorPosition
            val idsPresentInList = eventsPositions.map { it.id }
            // filter copies the matching keys into a list first, so removing from the map inside
            // forEach does not disturb that loop. Ids whose event is gone lose their state.
            eventsCursorPosition.keys
                .filter { getEventTypeFromId(it) == eventType }
                .forEach { id ->
                    if (id !in idsPresentInList) {
                        eventsCursorPosition.remove(id)
                    }
                }

            // A type with no bars in the cell under the cursor reports null.
            if (eventsPositions.isEmpty() && isCenterCardOnScreen) {
                eventsOnCursor[eventType] = null
                return@forEach
            }

            // Only the first matching event of each type is kept on the cursor
            var isSearchingEvent = true
            eventsPositions.forEach { eventsPosition ->
                val (_, centerIconDimension, leftIconDimension) = eventsPosition.iconsDimension
                val eventId = eventsPosition.id
                val hasMinimumSize = eventsPosition.hasMinimumSize
                val positionState = eventsCursorPosition[eventId]

                // A centerPx of 0 is treated as no icon at that end. Each position below is the
                // view-left x at which that icon's centre would sit exactly on the cursor.
                val eventCenterDx = centerIconDimension?.centerPx ?: 0
                val eventLeftDx = leftIconDimension?.centerPx ?: 0
                val eventTypeCenterPosition = centerCursorPosition - eventCenterDx
                val eventTypeLeftPosition = centerCursorPosition - eventLeftDx

                val newState = if (isCenterCardOnScreen) {
                    val hasFoundLeftEvent = eventsOnCursor[eventType]
                    val foundLeftEventId = hasFoundLeftEvent?.first

                    // Non-null only when the cursor lies strictly between the start icon and the
                    // end icon (or the bar has no icons) and the bar is long enough. In that case
                    // it holds the type's row positions.
                    val eventTypeNotFound =
                        if ((centerViewWithZeroSeconds > eventTypeCenterPosition && centerIconDimension != null)
                            || (centerViewWithZeroSeconds < eventTypeLeftPosition && leftIconDimension != null)
                            || !hasMinimumSize
                        ) {
                            null
                        } else {
                            eventsTypePositions[eventType]
                        }

                    // When the stored entry already names this event with equal positions, it is
                    // left as it is and the search stops. Otherwise the first covering event
                    // replaces the entry, and a non-covering one clears it to null.
                    val isSameEventType = eventTypeNotFound == hasFoundLeftEvent?.second
                    val foundSameEvent = eventId == foundLeftEventId

                    if (isSameEventType && foundSameEvent) {
                        isSearchingEvent = false
                    } else if (isSearchingEvent) {
                        eventsOnCursor[eventType] = eventTypeNotFound?.let {
                            isSearchingEvent = false
                            eventId to it
                        }
                    }

                    // An event under the cursor shows neither icon. Otherwise LEFT (start icon)
                    // applies when the start icon's centre is at or right of the cursor, and RIGHT
                    // (end icon) when the end icon's centre is at or left of it.
                    if (eventTypeNotFound != null) BETWEEN else
                        when {
                            centerViewWithZeroSeconds >= eventTypeCenterPosition &&
                                    eventCenterDx != 0 -> LEFT

                            centerViewWithZeroSeconds <= eventTypeLeftPosition &&
                                    eventLeftDx != 0 -> RIGHT

                            else -> BETWEEN
                        }
                } else when {
                    // Cells away from the cursor use the same LEFT/RIGHT rule but never touch
                    // eventsOnCursor.
                    centerViewWithZeroSeconds >= eventTypeCenterPosition &&
                            eventCenterDx != 0 -> LEFT

                    centerViewWithZeroSeconds <= eventTypeLeftPosition &&
                            eventLeftDx != 0 -> RIGHT

                    else -> BETWEEN
                }

                // A missing entry counts as a change, so a newly seen event always triggers a
                // redraw.
                if (positionState != newState) {
                    eventsCursorPosition[eventId] = newState
                    hasChanges = true
                }
            }
        }

        // Only the cell under the cursor reports, so other cells cannot overwrite its result.
        if (isCenterCardOnScreen) {
            drawCallback?.invoke(eventsOnCursor)
        }
        if (hasChanges && invalidate) invalidate()
    }

    private fun paintEvents(canvas: Canvas) {
        // Later types paint over earlier ones, so in overlapped rows ALARM ends up on top.
        val orderOfPriority = listOf(
            EventType.GENERAL,
            EventType.MOTION,
            EventType.IVS,
            EventType.ALARM,
        )

        eventsBasePositions.keys.sortedBy { orderOfPriority.indexOf(it) }
            .mapNotNull { eventsBasePositions[it] }
            .flatten()
            .forEach {
                // Each bar's icon is drawn right after that bar, so a later bar can cover an
                // earlier icon.
                drawEventRoundRect(canvas, it)
                if (shouldShowIcons()) {
                    val (drawable, centerIconDimension, leftIconDimension) = it.iconsDimension
                    val eventId = it.id
                    val positionState = eventsCursorPosition[eventId]
                    // BETWEEN or no state draws no icon.
                    when (positionState) {
                        LEFT -> {
                            centerIconDimension?.let { iconDimension ->
                                drawEventIcons(canvas, drawable, iconDimension)
                            }
                        }

                        RIGHT -> {
                            leftIconDimension?.let { iconDimension ->
                                drawEventIcons(canvas, drawable, iconDimension)
                            }
                        }
                    }
                }
            }
    }

    /**
     * The first destructured component, the id, is not needed for drawing.
     */
    private fun drawEventRoundRect(canvas: Canvas, dimensions: TimelineEventPositions) {
        val (_, eventType, topPos, bottomPos, startPx, endPx, defaultRadius) = dimensions

        // Corners take the default radius only when the position's start or end radius flags are
        // set. Otherwise that end is square.
        val leftRadius = if (dimensions.drawStartRadius) defaultRadius else 0f
        val rightRadius = if (dimensions.drawEndRadius) defaultRadius else 0f

        val backgroundColor = ResourcesCompat.getColor(resources, eventType.getColorRes(), null)
        areaPaint.color = backgroundColor

        // Path.addRoundRect takes x,y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so both left corners use leftRadius.
        val radii = floatArrayOf(
            leftRadius, leftRadius,
            rightRadius, rightRadius,
            rightRadius, rightRadius,
            leftRadius, leftRadius,
        )

        canvas.drawPath(Path().apply {
            addRoundRect(startPx, topPos, endPx, bottomPos, radii, Path.Direction.CW)
        }, areaPaint)
    }

    /**
     * A null drawable draws nothing.
     */
    private fun drawEventIcons(canvas: Canvas, drawable: Drawable?, iconDimension: TimelineIconDimension) {
        val (top, bottom, left, right) = iconDimension
        drawable?.setBounds(left, top, right, bottom)
        drawable?.draw(canvas)
    }

    private fun getEventIconsDimensions(
        drawable: Drawable, topPosition: Float, bottomPosition: Float,
        dxPosition: Float, startFromRight: Boolean = false,
    ): TimelineIconDimension {
        // The width keeps the drawable's aspect ratio at the bar's height. For example, a 24x24
        // drawable on a 30 px tall bar gives a width of 30.
        val iconWidth = (bottomPosition - topPosition) / (drawable.intrinsicHeight / drawable.intrinsicWidth.toFloat())
        // Adds 1 px when the view's width is even.
        val oddOffset = if (width % 2 == 0) 1 else 0

        // From the right, the icon ends at dxPosition; otherwise it starts there. With dx 15,
        // width 30 and an even view width this gives left 15, right 46.
        val (left, right) = if (startFromRight) {
            dxPosition - iconWidth - oddOffset to dxPosition
        } else {
            dxPosition to dxPosition + iconWidth + oddOffset
        }

        return TimelineIconDimension(
            topPosition.toInt(), bottomPosition.toInt(), left.toInt(), right.toInt()
        )
    }

    /**
     * Rebuilds every bar from scratch on each draw, using the row bounds just laid out.
     */
    private fun setupEventsPosition() {
        eventsBasePositions.forEach { it.value.clear() }
        if (timePerPx == 0) timePerPx = ((endTime - initialTime) / width).toInt()
        val intervalMarginPx = iconMarginPxInterval + eventHeight

        eventsList.flatMap { it.value }.forEach { timelineChannelRecords ->
            timelineChannelRecords.eventRecord.forEach { records ->
                val startTime = records.startTime - timelineChannelRecords.timeDiff
                val endTime = records.endTime - timelineChannelRecords.timeDiff
                val eventType = records.type
                // Skips filtered types and records that end before the cell starts or start after
                // it ends. The local endTime shadows the field, which is reached as this.endTime.
                if (showEventType?.contains(eventType) == false || initialTime > endTime || this.endTime < startTime) return@forEach
                val iconTopPxPosition: Float
                val iconBottomPxPosition: Float
                val mainDrawable: Drawable?

                if (shouldOverlapEvents()) {
                    val channelPair = timelineChannelRecords.channelPair
                    // A channel without a row, or a type without row positions, is skipped rather
                    // than drawn at a default place.
                    val rowPositions = channelsRowsPositions[channelPair] ?: return@forEach
                    iconTopPxPosition = rowPositions.topPosition
                    iconBottomPxPosition = rowPositions.bottomPosition
                    mainDrawable = null
                } else {
                    val eventTypePositions =  eventsTypePositions[eventType] ?: return@forEach
                    iconTopPxPosition = eventTypePositions.topPosition
                    iconBottomPxPosition = eventTypePositions.bottomPosition
                    mainDrawable = eventTypePositions.drawable
                }

                // True when the record begins or ends inside the cell's time range.
                val isStartDrawable = startTime > initialTime
                val isEndDrawable = endTime < this.endTime
                // Bars that run past the cell reach just beyond its edges, so their square ends stay
                // off-cell. With intervalMarginPx 30 and cellWidth 300, x is clamped to -30..330.
                val leftLimitPx = -intervalMarginPx
                val rightLimitPx = (cellWidth + intervalMarginPx)

                // The division is on Longs, so it truncates. For example, with timePerPx 200 and a
                // margin of 30, a record that starts 10000 units early maps to -50 and is clamped
                // to -30.
                val eventXCenterPosition = max(((startTime - initialTime) / timePerPx).toFloat(), leftLimitPx)
                val eventXStartPosition = min(((endTime - initialTime) / timePerPx).toFloat(), rightLimitPx)
                // A start clamped exactly to the limit stays square. The -10 of a start 2000 units
                // early stays rounded.
                val isDrawStartRadius = isStartDrawable || eventXCenterPosition > leftLimitPx
                val isDrawEndRadius = isEndDrawable || eventXStartPosition < rightLimitPx
                // Uses the unclamped duration. With eventHeight 30 and radius 15 the minimum is 45
                // px, which is 9000 units at 200 per pixel.
                val hasMinimumSize = (endTime - startTime) / timePerPx.toFloat() >= minEventPxInterval

                val drawableCenterIconPositions: TimelineIconDimension?
                val drawableLeftIconPositions: TimelineIconDimension?

                if (shouldShowIcons()) {
                    // The start icon is placed just inside the bar's left end and the end icon
                    // just inside its right end. Each exists only if that end is not clamped, the
                    // bar is long enough, and a drawable exists, so overlapped mode never gets
                    // icons.
                    val centerDimensionNotFound = isStartDrawable || eventXCenterPosition > leftLimitPx
                    val leftDimensionNotFound = isEndDrawable || eventXStartPosition < rightLimitPx

                    drawableCenterIconPositions = if (centerDimensionNotFound && hasMinimumSize && mainDrawable != null) {
                        getEventIconsDimensions(
                            mainDrawable, iconTopPxPosition, iconBottomPxPosition,
                            eventXCenterPosition + iconMarginPxInterval
                        )
                    } else null

                    drawableLeftIconPositions = if (leftDimensionNotFound && hasMinimumSize && mainDrawable != null) {
                        getEventIconsDimensions(
                            mainDrawable, iconTopPxPosition, iconBottomPxPosition,
                            eventXStartPosition - iconMarginPxInterval, true
                        )
                    } else null
                } else {
                    drawableCenterIconPositions = null
                    drawableLeftIconPositions = null
                }

                val iconsDimension = Triple(mainDrawable, drawableCenterIconPositions, drawableLeftIconPositions)
                // The id is the type name, then '#', then the shifted start, which
                // getEventTypeFromId parses back. Two records of the same type and start share one
                // cursor state.
                val id = "$eventType#$startTime"
                val eventsPositions = TimelineEventPositions(
                    id, eventType, iconTopPxPosition, iconBottomPxPosition, eventXCenterPosition, eventXStartPosition,
                    radius, iconsDimension, isStartDrawable, isEndDrawable, hasMinimumSize, isDrawStartRadius, isDrawEndRadius
                )

                eventsBasePositions[eventType]?.add(eventsPositions)
            }
        }
    }

    /**
     * Splits the height, less top and bottom padding, into ROWS bands. Each channel's band comes
     * from its first record's positionOnScreen. Entries for channels that are gone are not removed
     * here.
     */
    private fun setupChannelRowPositions() {
        eventsTypePositions.clear()
        val viewHeight = height.toFloat()
        val paddingTop = resources.getDimension(R.dimen.timeline_events_margin)
        val availableContentHeight = (viewHeight - (paddingTop * 2)) / ROWS
        val topOffsetPx = paddingTop + 1
        val marginPx = resources.getDimension(R.dimen.timeline_channel_row_margin)
        val rowHeight = min(availableContentHeight - (marginPx * 2), resources.getDimension(R.dimen.max_timeline_channel_row_height))
        var topPosition = 0f
        var bottomPosition = 0f

        eventsList.forEach { map ->
            topPosition = map.value.first().positionOnScreen * availableContentHeight + topOffsetPx + marginPx
            bottomPosition = topPosition + rowHeight + marginPx
            channelsRowsPositions[map.key] = TimelineChannelRowPositions(topPosition, bottomPosition)
        }

        // With no channels, top and bottom stay 0, so eventHeight and the thresholds become 0.
        setupEventsSupportPositions(topPosition, bottomPosition)
    }

    private fun setupEventsTypePositions() {
        channelsRowsPositions.clear()
        val eventTypes = EventType.values()
        // The top eighth of the height is left free. For example, height 160 gives 35 px per type,
        // a top offset of 21 and a margin of about 2.19, so MOTION starts near y 23.19.
        val viewHeight = height.toFloat() - (height.toFloat() / 8)
        val availableHeightByItem = viewHeight / eventTypes.size
        val topOffsetPx = (height.toFloat() / 8) + 1
        val marginPx = availableHeightByItem / 16
        eventPaintArea = min(availableHeightByItem - (marginPx * 2), resources.getDimension(R.dimen.max_timeline_event_height))
        var topPosition = 0f
        var bottomPosition = 0f

        val eventPositions = eventTypes.map { eventRecordType ->
            topPosition = ((getTimelinePosition(eventRecordType) * availableHeightByItem) + topOffsetPx) + marginPx
            bottomPosition = topPosition + eventPaintArea
            // A missing icon resource throws instead of drawing the row without one.
            val drawable = ResourcesCompat.getDrawable(resources, eventRecordType.getIconRes(), null)
                ?: throw Resources.NotFoundException("Drawable was not found")
            eventRecordType to TimelineEventTypePositions(topPosition, bottomPosition, drawable)
        }
        eventsTypePositions = EnumMap(eventPositions.toMap())

        // Every type row has the same height, so the last row's bounds give eventHeight equal to
        // eventPaintArea.
        setupEventsSupportPositions(topPosition, bottomPosition)
    }

    /**
     * In single view, a bar height of 30 gives radius 15, a minimum length of 45 px and an icon
     * margin of 7 px. Overlapped mode uses radius 0.
     */
    private fun setupEventsSupportPositions(topPosition: Float, bottomPosition: Float) {
        eventHeight = bottomPosition - topPosition
        radius = if (shouldOverlapEvents()) 0f else eventPaintArea / 2
        minEventPxInterval = (eventHeight + radius).toInt()
        iconMarginPxInterval = (radius / 2).toInt()
    }

    /**
     * Throws if the prefix is not an EventType name. Ids built by setupEventsPosition always start
     * with one.
     */
    private fun getEventTypeFromId(eventId: String): EventType {
        val typeString = eventId.substringBefore('#')
        return EventType.valueOf(typeString)
    }

    companion object {
        /**
         * Used both as cursor states for icons and as row indices in getTimelinePosition. ROWS is
         * the number of channel bands.
         */
        private const val BETWEEN = 0
        private const val LEFT = 1
        private const val RIGHT = 2
        private const val ROWS = 4
    }
}
