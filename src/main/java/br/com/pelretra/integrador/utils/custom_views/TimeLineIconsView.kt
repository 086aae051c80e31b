/*
 * Shows one icon per event type over a video timeline. VideoTimeLineCell reports each event's x
 * position and whether it is visible through shouldDrawEventIcon. That method keeps a set of event
 * and position pairs up to date and asks for a redraw only when the set changes. onDraw then draws
 * the icons centred vertically in the view, and clearIcons empties the set and redraws.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.utils.extensions.drawIconCentered

import timber.log.Timber

class TimeLineIconsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), VideoTimeLineCell.DrawEventIconListener {

    private val paint = Paint().apply {
        color = Color.WHITE
    }

    /**
     * Duplicates are blocked by comparing events, not whole pairs, so an event keeps the x it was
     * first added with until it is removed.
     */
    var shouldDraw = mutableSetOf<Pair<EventRecord, Float>>()

    fun clearIcons() {
        shouldDraw.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {

        if(canvas == null){
            super.onDraw(null)
            return
        }

        canvas.drawColor(Color.TRANSPARENT)

        // Only the first event of each type gets an icon
        val types = hashSetOf<Any?>()
        // HashSet.add returns false for a type already seen, so mutableSetOf's insertion order
        // decides which event wins: for A(type 1), B(type 1), C(type 2), only A and C get icons.
        val firstOfEachType = shouldDraw.filter {
            info -> types.add(info.first.type)
        }
        firstOfEachType.forEach { info ->
            val eventRecord = info.first
            val startPos = info.second

            // A type that EventType.from cannot map yields null and is skipped.
            VideoTimeLineCell.EventType.from(eventRecord.type)?.let { eventType ->
                Timber.tag("TimeLineIconsView").d("onDraw ${eventType.name}")
                canvas.drawIconCentered(paint, resources, eventType.iconRes, startPos, height / 2f,  VideoTimeLineCell.ICON_SIZE)
            }
        }
        super.onDraw(canvas)
    }

    override fun shouldDrawEventIcon(event: EventRecord, xPosition: Float, visible: Boolean) {

        // add and removeAll return true only when the set actually changed, so repeated reports
        // for the same event cause no redraw.
        val shouldInvalidate = if(visible){
            if(!shouldDraw.any{ it.first == event })
                shouldDraw.add(Pair(event, xPosition))
            else
                false
        }else{
            shouldDraw.removeAll(shouldDraw.filter{it.first == event})
        }

        if(shouldInvalidate){
            invalidate()
        }
    }

}
