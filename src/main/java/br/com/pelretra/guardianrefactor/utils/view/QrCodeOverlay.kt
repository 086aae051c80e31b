/*
 * Dims the whole view with translucent black while leaving a centered rounded square uncovered.
 * onMeasure sizes the view and rebuilds both the full rectangle and the cutout path. onDraw clips
 * that path out and then fills the rectangle, so drawing relies on a prior measure pass.
 */
package br.com.pelretra.guardianrefactor.utils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import br.com.pelretra.guardianrefactor.R
import kotlin.math.min

class QrCodeOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val innerRect = Path()
    private val outerRect = RectF()
    /**
     * Eight values form x/y radius pairs for the four corners, in the order addRoundRect expects.
     */
    private val radii = floatArrayOf(DEFAULT_RADIUS, DEFAULT_RADIUS, DEFAULT_RADIUS, DEFAULT_RADIUS, DEFAULT_RADIUS, DEFAULT_RADIUS, DEFAULT_RADIUS, DEFAULT_RADIUS)
    private val overlayPaint = Paint().apply {
        color = context.getColor(R.color.black)
        style = Paint.Style.FILL
    }

    init {
        // Alpha applies to the whole view, so the opaque black paint shows at 40%.
        alpha = OVERLAY_ALPHA
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSizeAndState(paddingLeft + paddingRight + suggestedMinimumWidth, widthMeasureSpec, 1)
        // The desired height is the resolved width plus vertical padding, so the view tends toward
        // a square.
        val height = resolveSizeAndState(MeasureSpec.getSize(width) + paddingBottom + paddingTop, heightMeasureSpec, 0)
        // Masking strips the state bits so only the pixel size feeds the geometry.
        val w = width and MEASURED_SIZE_MASK
        val h = height and MEASURED_SIZE_MASK

        outerRect.set(0F, 0F, w.toFloat(), h.toFloat())

        // Área quadrada central, com cantos arredondados, que fica sem sombreamento
        val d = (min(w, h) * OVERLAY_RATIO).toFloat()
        // For example, with w=600 and h=800, d=409.998, l≈95 and t≈195.
        val l = (w - d) / 2f
        val t = (h - d) / 2f
        innerRect.reset()
        innerRect.addRoundRect(l, t, l + d, t + d, radii, Path.Direction.CW)

        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // clipOutPath exists from API 26, and the DIFFERENCE clip gives the same exclusion on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(innerRect)
        } else {
            canvas.clipPath(innerRect, Region.Op.DIFFERENCE)
        }
        canvas.drawRect(outerRect, overlayPaint)
    }

    companion object {
        private const val OVERLAY_ALPHA = 0.4f
        private const val DEFAULT_RADIUS = 32F
        /**
         * The fraction of the shorter side that the cutout square spans.
         */
        private const val OVERLAY_RATIO = 0.68333
    }
}
