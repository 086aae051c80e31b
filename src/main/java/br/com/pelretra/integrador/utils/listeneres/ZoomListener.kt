/*
 * Turns touches on a player view into pan and pinch zoom of its VideoSurface, plus a tap callback.
 * onTouch runs a small NONE/DRAG/ZOOM state machine that rebuilds a Matrix from a saved baseline
 * on each move, then reads scale and translation back out and writes them to the surface's view
 * properties. updateTranslation clamps panning to the scaled content and records which edge was
 * hit, and onTouch uses that record to drop motion past the edge. clearZoom resets the view and
 * all gesture state.
 */
package br.com.pelretra.integrador.utils.listeneres

import android.graphics.Matrix
import android.graphics.PointF
import android.os.Build
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.customviews.VideoSurface
import br.com.pelretra.integrador.modules.video.PlayerVideoView
import br.com.pelretra.integrador.utils.enums.PlayerMode
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sign
import timber.log.Timber

class ZoomListener(
    private val playerMode: PlayerMode,
    private val view: PlayerVideoView,
    private val clickAction: () -> Unit = {},
) : View.OnTouchListener {

    companion object {
        const val NONE = 0
        const val DRAG = 1
        const val ZOOM = 2
    }

    // Maximum milliseconds from the last ACTION_DOWN to a finger lift for the touch to count as a
    // tap.
    private val maxClickDuration = 200
    private var startClickTime: Long = 0

    private var mode = NONE

    // matrix is the current gesture transform; savedMatrix is the baseline each move rebuilds
    // from, refreshed on ACTION_DOWN, at pinch start and whenever panning hits an edge.
    private val matrix = Matrix()
    private val savedMatrix = Matrix()

    private val start = PointF()
    private val mid = PointF()
    // Finger spacing when the pinch began, the divisor for the scale factor.
    private var oldDist = 1f
    private var startRotation = 0f
    private var newRot = 0f

    private var lastEvent: FloatArray? = null

    // Set once zoom lands between 1.1 and 4 and cleared only at scale 1 or below or by clearZoom;
    // it is onTouch's return value, so touches are consumed only while zoomed.
    private var isScaled = false

    // Var to control scale at limit when scaling
    private var scaleLimit = false

    // Marks that the current move changed the matrix, gating the apply step below.
    private var touchAction = false

    enum class ScreenPosition {
        LEFT_X, RIGHT_X, UP_Y, DOWN_Y,
    }

    // Edge the content is pinned to on each axis, or null when free; set by updateTranslation.
    private var screenPositionX: ScreenPosition? = null
    private var screenPositionY: ScreenPosition? = null

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Pinches with fingers this close, in pixels, are not started or applied.
        val minPointerSpacing = 5f // controler o sensibilidade minima para movimentar a lupa (zoom)
        val videoView = view.findViewById<VideoSurface>(R.id.videoView)
        // In multi-player mode every touch is passed on unhandled.
        if (playerMode == PlayerMode.MULTIPLE) {
            return false
        }

        // While zoomed, stop every ancestor from intercepting moves, so containers cannot take a
        // pan as their own scroll.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && isScaled) {
            var parent = view.parent
            while (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true)
                parent = parent.parent
            }
        }
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Clear existing event
                lastEvent = null

                // Set up starting time
                val calendar = Calendar.getInstance()
                startClickTime = calendar.timeInMillis

                // Set DRAG mode
                savedMatrix.set(matrix)
                // DRAG is the default mode until a second finger arrives.
                start[event.x] = event.y
                mode = DRAG
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                oldDist = spacing(event)
                if (oldDist > minPointerSpacing) {
                    savedMatrix.set(matrix)
                    midPoint(mid, event)
                    mode = ZOOM
                }
                val pointerCoords = floatArrayOf(event.getX(0), event.getX(1), event.getY(0), event.getY(1))
                startRotation = rotation(event)
            }

            // Both the last finger and any extra finger lifting end the gesture; either counts as
            // a tap if under 200 ms after ACTION_DOWN, e.g. a 150 ms touch runs clickAction.
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                val calendar = Calendar.getInstance()
                val clickDuration = calendar.timeInMillis - startClickTime
                if (clickDuration < maxClickDuration) {
                    Timber.tag("Event").e("detecting single click")
                    clickAction.invoke()
                }
                mode = NONE
                lastEvent = null
                touchAction = false
            }

            MotionEvent.ACTION_MOVE -> {
                touchAction = false
                if (mode == DRAG) {
                    // Panning needs a zoomed view and over 5 pixels of travel; the delta is the
                    // total since start, applied to savedMatrix.
                    val moveDist = distance(start.x, start.y, event.x, event.y)
                    if (isScaled && moveDist > 5f) {
                        touchAction = true
                        matrix.set(savedMatrix)
                        var dx = event.x - start.x
                        var dy = event.y - start.y
                        Timber.tag("Event - Start").e("${event.x} - ${start.x}")
                        // At a pinned edge, motion further past it is dropped: at LEFT_X a
                        // rightward dx of 40 becomes 0, while leftward motion passes.
                        if (screenPositionX == ScreenPosition.LEFT_X && dx > 0) dx = 0f
                        if (screenPositionX == ScreenPosition.RIGHT_X && dx < 0) dx = 0f
                        if (screenPositionY == ScreenPosition.UP_Y && dy < 0) dy = 0f
                        if (screenPositionY == ScreenPosition.DOWN_Y && dy > 0) dy = 0f
                        Timber.tag("dx / dy").e("$dx / $dy")
                        matrix.postTranslate(dx, dy)
                    }
                } else if (mode == ZOOM) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        return false
                    }

                    val newDist = spacing(event)

                    if (newDist > minPointerSpacing) {
                        // Scale is relative to the pinch start: fingers going from 200 to 300 px
                        // apart give 1.5. Once the 4x limit is hit, only scales below 1 are
                        // accepted.
                        val scale = newDist / oldDist
                        if (scaleLimit && scale >= 1f) {
                            return false
                        }

                        touchAction = true
                        matrix.set(savedMatrix)
                        midPoint(mid, event)
                        matrix.postScale(scale, scale, mid.x, mid.y)
                    }
                }
            }
        }

        // Get values from matrix
        val values: FloatArray = FloatArray(9).also { matrix.getValues(it) }
        // Indices 2, 5, 0 and 4 are Android Matrix's MTRANS_X, MTRANS_Y, MSCALE_X and MSCALE_Y.
        var transX = values[2]
        var transY = values[5]
        val scaleX = values[0]
        val scaleY = values[4]
        if (event.pointerCount <= 2 && touchAction) {
            if (mode == DRAG) {
                updateTranslation(videoView, transX, transY, scaleX, scaleY)
                // After hitting an edge, restart the drag origin here so the next delta is
                // measured from the pinned position.
                if (screenPositionX != null || screenPositionY != null) {
                    start[event.x] = event.y
                }
            } else if (mode == ZOOM) {
                // If scale is less than 1.1, reset and do normal
                // visualization
                if (scaleX <= 1.1f || scaleY <= 1.1f) {
                    // If the scale reached default values,
                    // all coordinates should be reset to default
                    videoView.scaleX = 1.0f
                    videoView.scaleY = 1.0f
                    matrix.reset()
                    transX = 0f
                    transY = 0f

                    // At 1.05 the view and matrix snap back to 1x, yet isScaled keeps its value
                    // until scale is 1 or below.
                    if (scaleX <= 1f && scaleY <= 1f) {
                        isScaled = false
                    }
                } else if (scaleX < 4f && scaleY < 4f) { // Ignore limit with 4
                    // Scale from the top-left corner
                    videoView.pivotX = 0f
                    // Scaling from the top-left corner matches updateTranslation's bounds, which
                    // allow only negative translation.
                    videoView.pivotY = 0f
                    videoView.scaleX = scaleX
                    videoView.scaleY = scaleY
                    scaleLimit = false
                    isScaled = true
                } else {
                    // At 4x or more the view keeps its last scale, and zooming in is blocked until
                    // a pinch scale below 1 arrives.
                    scaleLimit = true
                }
                updateTranslation(videoView, transX, transY, scaleX, scaleY)
            }
        }

        return isScaled
    }

    /**
     * Determine the space between the first two fingers
     */
    private fun spacing(event: MotionEvent): Float {
        // Needs at least two pointers; fingers at (0,0) and (3,4) give 5.
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val x = x2 - x1
        val y = y2 - y1
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private fun midPoint(point: PointF, event: MotionEvent) {
        // Writes the average of the first two pointers into point, reusing it instead of
        // allocating.
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point[x / 2] = y / 2
    }

    /**
     * Calculate the degree to be rotated by.
     */
    private fun rotation(event: MotionEvent): Float {
        // Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0.
        val delta_x = (event.getX(0) - event.getX(1)).toDouble()
        val delta_y = (event.getY(0) - event.getY(1)).toDouble()
        val radians = Math.atan2(delta_y, delta_x)
        return Math.toDegrees(radians).toFloat()
    }

    /**** Clear/reset the zoom effect for View
     */
    fun clearZoom() {
        // Uses the constructor's view rather than the touched one; afterwards gestures start from
        // an unzoomed identity state.
        val videoView = view.findViewById<VideoSurface>(R.id.videoView)
        videoView.scaleX = 1.0f
        videoView.scaleY = 1.0f
        matrix.reset()
        updateTranslation(videoView, 0f, 0f, 1f, 1f)
        mode = NONE
        newRot = 0f
        oldDist = 1f
        startRotation = 0f
        lastEvent = null
        scaleLimit = false
        touchAction = false
        isScaled = false
        screenPositionX = null
        screenPositionY = null
    }

    // Clamps translation so the surface, scaled from its top-left corner, never shows space beyond
    // its content. Hitting an edge also copies matrix into savedMatrix, so later drags rebuild
    // from there.
    private fun updateTranslation(
        videoView: SurfaceView,
        transX: Float,
        transY: Float,
        scaleX: Float,
        scaleY: Float,
    ) {
        // Travel is (scale truncated to two decimals minus 1) times size: scale 2.005 on a 1000 px
        // wide view gives 1000, so translationX ranges from -1000 to 0.
        val viewWidth = ((floor((scaleX * 100)) / 100) - 1) * videoView.width
        val viewHeight = ((floor(scaleY * 100) / 100) - 1) * videoView.height
        if (transX >= 0f) {
            videoView.translationX = 0f
            screenPositionX = ScreenPosition.LEFT_X
            savedMatrix.set(matrix)
        } else if (abs(transX) >= viewWidth) {
            // transX is negative on this branch, so this yields -viewWidth.
            videoView.translationX = if (sign(transX) > 0f) viewWidth else -viewWidth
            screenPositionX = ScreenPosition.RIGHT_X
            savedMatrix.set(matrix)
        } else {
            videoView.translationX = transX
            screenPositionX = null
        }

        // Same rule vertically: transY of 0 or more pins to 0 as DOWN_Y, and beyond the travel
        // pins to -viewHeight as UP_Y.
        if (transY >= 0f) {
            videoView.translationY = 0f
            screenPositionY = ScreenPosition.DOWN_Y
            savedMatrix.set(matrix)
        } else if (abs(transY) >= viewHeight) {
            videoView.translationY = if (sign(transY) > 0f) viewHeight else -viewHeight
            screenPositionY = ScreenPosition.UP_Y
            savedMatrix.set(matrix)
        } else {
            videoView.translationY = transY
            screenPositionY = null
        }
    }
}
