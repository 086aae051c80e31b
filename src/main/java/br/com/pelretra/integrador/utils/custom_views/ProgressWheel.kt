/*
 * Draws a turning loading arc. After spin(), each onDraw draws a 270° arc from the current angle,
 * moves the angle on 10° (wrapping at 360) and schedules the next frame, so the arc keeps turning.
 * stopSpinning() clears the flag, and the next onDraw then draws nothing and schedules no further
 * frame.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import br.com.pelretra.integrador.utils.dpToPx

/**
 * The timeline's loading indicator (view_timeline_video): an arc that turns while spinning.
 */
class ProgressWheel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3.dpToPx()
    }
    private val bounds = RectF()
    private var angle = 0f
    private var spinning = false

    fun spin() {
        spinning = true
        invalidate()
    }

    fun stopSpinning() {
        spinning = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!spinning) return
        // Subtracting the stroke width keeps the stroke, which is centred on the arc's edge,
        // inside the smaller side of the view; the bounding square is centred in the view.
        val size = minOf(width, height) - paint.strokeWidth
        bounds.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        canvas.drawArc(bounds, angle, 270f, false, paint)
        angle = (angle + 10f) % 360f
        postInvalidateOnAnimation()
    }
}
