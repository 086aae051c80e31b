/*
 * Turns touches on a video view into relative zoom and pan requests sent to zoomCallback, and
 * manages the view's click listener around multi-finger gestures. A two-finger move yields a scale
 * factor relative to the previous move, and a one-finger move while zoomed yields a translation
 * delta; both go to the same callback along with this listener. The current zoom is read from the
 * public scale field, which this class never assigns, so it holds whatever outside code stores
 * there. onTouch always returns false, so the view's own click handling still runs.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import kotlin.math.abs
import kotlin.math.pow

class ZoomListener(
    private val videoView: View,
    private val zoomCallback: (VideoDevice.ScaleParams, ZoomListener) -> Unit,
    private val resetCallback: () -> Unit,
    private val setClickListenerCallback: (Boolean) -> Unit
) : View.OnTouchListener {

    /**
     * Finger spread on the previous two-finger move (distance raised to 1.3); 0 means no baseline,
     * so the first move only records it.
     */
    private var startPoint = .0
    /**
     * Last single-finger position; 0 on either axis counts as no previous point.
     */
    private var lastX = .0f
    private var lastY = .0f
    /**
     * Cleared when a second finger lands so the next click is swallowed instead of reported.
     */
    private var shouldInvokeCallback = true
    var scale = VideoDevice.ScaleParams()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Cancelamos o click antes fazerr o zoom por causa de uso de 2 dedos para mexer a imagem
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // With two fingers down or the image already zoomed, every ancestor is asked not to
            // intercept, so scrolling containers cannot steal the pinch or pan.
            if (event.pointerCount > 1 || scale.scale > 1f) {
                // A second finger cancels the pending click by removing the listener; it is set
                // again on the final ACTION_UP.
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    shouldInvokeCallback = false
                    videoView.setOnClickListener(null)
                }
                var parent: ViewParent? = v.parent
                while (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    parent = parent.parent
                }
            }
        }

        // Any finger lifting clears the pinch and pan baselines, so the next gesture starts fresh
        // instead of jumping from stale coordinates.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            startPoint = .0
            lastX = .0f
            lastY = .0f

            if (scale.scale <= 1f) {
                // Permitimos swipe se está full screen
                var parent: ViewParent? = v.parent
                while (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    parent = parent.parent
                }
                // MOUSE UP
                // Se zoom é menor que 1f, apenas registramos o listener de volta
                if (action == MotionEvent.ACTION_UP) {
                    // The restored listener reports false here and true in the zoomed branch
                    // below; after a cancelled click, the first click only sets
                    // shouldInvokeCallback back to true.
                    videoView.setOnClickListener { view ->
                        if (shouldInvokeCallback) {
                            setClickListenerCallback(false)
                        } else {
                            shouldInvokeCallback = !shouldInvokeCallback
                        }
                    }
                }
            } else {
                // E para o caso virar MOUSE UP
                // Deixamos de pegar os eventos a partir desse ponto
                var parent: ViewParent? = v.parent
                while (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    parent = parent.parent
                }

                if (action == MotionEvent.ACTION_UP) {
                    videoView.setOnClickListener { view ->
                        if (shouldInvokeCallback) {
                            setClickListenerCallback(true)
                        } else {
                            shouldInvokeCallback = !shouldInvokeCallback
                        }
                    }
                }
            }
        }

        if (action == MotionEvent.ACTION_MOVE && event.pointerCount == 2) {
            // Zoom

            val x = event.getX(1)
            val y = event.getY(1)
            val x1 = event.getX(0)
            val y1 = event.getY(0)

            val temp =
                (x1 - x).pow(2f) + (y1 - y).pow(2f)
            // Example: fingers 100 px apart give 10000^0.65, about 398.
            val dist = temp.toDouble().pow(0.65).toFloat()

            if (startPoint > 0) {
                // The change is divided by twice the width: with width 1000 and spread growing
                // from 398 to 498, diff is 0.05 and the requested factor 1.05.
                val diff = (dist - startPoint) / videoView.width / 2

                val params = VideoDevice.ScaleParams()
                params.scale = (1 + diff).toFloat()

                // Zoom is capped at 6: growth is refused once scale reaches 6, and so is any
                // factor whose product with the current scale passes 6. A refused move returns
                // before startPoint is updated, so the next move is measured from the older
                // baseline.
                if (params.scale > 1f && scale.scale >= 6f) {
                    return false
                }

                if (params.scale * scale.scale > 6f) {
                    return false
                }

                zoomCallback(params, this@ZoomListener)

                // Once the zoom is at or below 1 after the callback, resetCallback runs.
                if (scale.scale <= 1f) {
                    resetCallback()
                }
            }

            startPoint = dist.toDouble()
        }

        if (action == MotionEvent.ACTION_MOVE && event.pointerCount == 1 && scale.scale > 1f) {
            // Quando temos 1 dedo ou estamos dando swipe
            if (lastX != 0f && lastY != 0f) {
                val moveTransparentParams = VideoDevice.ScaleParams()
                // Deltas use units in which the full width or height spans 2, with Y negated so
                // upward drags are positive; a 50 px drag right on a 1000 px view gives 0.1.
                moveTransparentParams.translateX = 2f * ((event.x - lastX) / videoView.width)
                moveTransparentParams.translateY = -2f * ((event.y - lastY) / videoView.height)

                val pX = scale.translateX + moveTransparentParams.translateX
                val pY = scale.translateY + moveTransparentParams.translateY

                // Each axis is frozen on its own when the new offset would reach scale minus 1; at
                // scale 2 the offset must stay under 1 in magnitude.
                if (abs(pX) + 1 >= scale.scale) {
                    moveTransparentParams.translateX = 0f
                }
                if (abs(pY) + 1 >= scale.scale) {
                    moveTransparentParams.translateY = 0f
                }

                zoomCallback(moveTransparentParams, this@ZoomListener)
            }

            lastX = event.x
            lastY = event.y
        }

        return false
    }
}
