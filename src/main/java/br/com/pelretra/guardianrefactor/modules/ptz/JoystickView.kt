package br.com.pelretra.guardianrefactor.modules.ptz

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The PTZ joystick: a round pad with a handle. While it is dragged it reports the handle's position on each axis from -10
 * (left, up) to 10 (right, down); letting go re-centres it and reports the release.
 */
class JoystickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface JoystickMovedListener {
        fun onMoved(x: Int, y: Int)
        fun onReleased()
    }

    private var listener: JoystickMovedListener? = null
    private var handleX = 0f
    private var handleY = 0f
    private val basePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }

    fun setOnJostickMovedListener(listener: JoystickMovedListener) {
        this.listener = listener
    }

    private val radius: Float
        get() = min(width, height) / 2f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, radius, basePaint)
        canvas.drawCircle(cx + handleX, cy + handleY, radius / 3f, handlePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // The page it sits on scrolls: the drag stays the joystick's.
                parent?.requestDisallowInterceptTouchEvent(true)
                val r = radius.takeIf { it > 0f } ?: return true
                handleX = (event.x - width / 2f).coerceIn(-r, r)
                handleY = (event.y - height / 2f).coerceIn(-r, r)
                invalidate()
                listener?.onMoved((handleX / r * 10).roundToInt(), (handleY / r * 10).roundToInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handleX = 0f
                handleY = 0f
                invalidate()
                listener?.onReleased()
            }
        }
        return true
    }
}
