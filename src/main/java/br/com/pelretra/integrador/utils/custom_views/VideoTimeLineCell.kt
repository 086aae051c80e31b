/*
 * Draws one slice of a vertical timeline and reports which recordings contain the time carried by
 * a shared stream. setup has to run before drawing. It first calls unbind, so a recycled cell
 * drops its previous subscription. It then keeps only the events that overlap the slice,
 * subscribes to the time stream on the main thread and redraws. Bars in onDraw and icon positions
 * in reportIcons both come from columnX, so an icon's x is its bar's centre; until unbind or the
 * next setup, every tick still reaches the listener.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.utils.dpToPx

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date

/**
 * One interval of the vertical timeline (VideoTimeLineView.CELL_SIZE high): time grows downwards
 * from startTime at the top to startTime + intervalInMillis at the bottom. Each recording type is
 * a bar in its own column; while the timeline's middle time falls inside a recording, the listener
 * is told to show that type's icon above the column.
 */
class VideoTimeLineCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        val ICON_SIZE = 24.dpToPx()
    }

    interface DrawEventIconListener {
        fun shouldDrawEventIcon(event: EventRecord, xPosition: Float, visible: Boolean)
    }

    enum class EventType(val type: Int, @DrawableRes val iconRes: Int, val color: Int) {
        GENERAL(EventRecord.GENERAL_RECORDING, R.drawable.ic_videocam_toolbar, Color.rgb(0x00, 0xA3, 0x35)),
        ALARM(EventRecord.ALARM_RECORDING, R.drawable.ic_event_alarm, Color.rgb(0xD8, 0x1B, 0x60)),
        MOTION(EventRecord.MOTION_RECORDING, R.drawable.ic_event_alert, Color.rgb(0xFF, 0xA0, 0x00));

        companion object {
            /**
             * A type that matches no entry gives null; onDraw then paints its bar white, and
             * columnX puts it in the first column.
             */
            fun from(type: Int): EventType? = values().firstOrNull { it.type == type }
        }
    }

    private val barPaint = Paint()
    private val linePaint = Paint().apply { color = Color.GRAY; strokeWidth = 1.dpToPx() }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 10.dpToPx() }
    /**
     * Formats in the device's default locale and time zone.
     */
    private val hourFormat = SimpleDateFormat("HH:mm")

    private var events: List<EventRecord> = emptyList()
    private var startTime = 0L
    /**
     * Starting at 1 keeps yOf's divisor non-zero for any draw that happens before setup.
     */
    private var intervalInMillis = 1L
    private var listener: DrawEventIconListener? = null
    private var timeDisposable: Disposable? = null

    fun setup(eventList: List<EventRecord>, startTime: Long, intervalInMillis: Long, timeObservable: Observable<Long>, listener: DrawEventIconListener?) {
        unbind()
        this.startTime = startTime
        this.intervalInMillis = intervalInMillis
        this.listener = listener
        val endTime = startTime + intervalInMillis
        // Overlap test: an event ending exactly at startTime is kept, while one starting exactly
        // at endTime is left to the next slice.
        events = eventList.filter { it.endTime >= startTime && it.startTime < endTime }
        timeDisposable = timeObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { time -> reportIcons(time) }
        invalidate()
    }

    fun unbind() {
        timeDisposable?.dispose()
        timeDisposable = null
    }

    private fun columnX(type: Int): Float {
        val index = (EventType.from(type)?.ordinal ?: 0) + 1
        // The width is split into one more part than there are types: on a 400 px cell, GENERAL is
        // at 100, ALARM at 200 and MOTION at 300.
        return width * index / (EventType.values().size + 1f)
    }

    private fun reportIcons(time: Long) {
        // Every kept event is reported on every tick, visible or not, so the listener can hide an
        // icon once the time leaves its recording; both ends of the recording count as inside.
        events.forEach { event ->
            listener?.shouldDrawEventIcon(event, columnX(event.type), time in event.startTime..event.endTime)
        }
    }

    /**
     * Times are clamped to the slice, so a recording that began earlier or ends later runs to the
     * cell's edge: with a 60 000 ms interval and a 300 px height, an event from startTime − 5 000
     * to startTime + 30 000 spans y 0 to 150.
     */
    private fun yOf(time: Long): Float =
        (time - startTime).coerceIn(0L, intervalInMillis) * height.toFloat() / intervalInMillis

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), VideoTimeLineView.CELL_SIZE.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each bar is a third of the distance between columns and is centred on its column.
        val barWidth = width / (EventType.values().size + 1f) / 3
        events.forEach { event ->
            barPaint.color = EventType.from(event.type)?.color ?: Color.WHITE
            val x = columnX(event.type)
            canvas.drawRect(x - barWidth / 2, yOf(event.startTime), x + barWidth / 2, yOf(event.endTime), barPaint)
        }
        // A tick across the left quarter and the slice's start time mark the top edge, where
        // startTime lies; the text's baseline sits one text size down so the text stays inside the
        // cell.
        canvas.drawLine(0f, 0f, width / 4f, 0f, linePaint)
        canvas.drawText(hourFormat.format(Date(startTime)), 2.dpToPx(), textPaint.textSize, textPaint)
    }
}
