package br.com.pelretra.guardianrefactor.utils.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * SeekBar whose drag can only begin on the thumb. Touches that start elsewhere are ignored.
 */
class GuardianSeekBar : AppCompatSeekBar {

    /**
     * Inicializa uma nova instancia de AppCompatSeekBar informando o [context] em que é executado
     */
    constructor(context: Context) : super(context)

    /**
     * Inicializa uma nova instância de AppCompatSeekBar informando o [context] e os [attrs] opcionais em que a view é executada
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Inicializa uma nova instancia de AppCompatSeekBar informando o [context] e o [defStyleAttr] opcional em que a view é executada
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * {@inheritDoc}
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // O toque inicial só é aceito quando ocorre sobre o thumb
        if (event.action == MotionEvent.ACTION_DOWN) {
            val thumb: Rect = thumb.bounds
            val x = event.x - (paddingLeft - thumbOffset)
            val y = event.y - paddingTop
            if (x >= thumb.left && x <= thumb.right &&
                y <= thumb.bottom && y >= thumb.top
            ) {
                super.onTouchEvent(event)
            } else {
                // Returning false on ACTION_DOWN means this view gets no more events from that
                // gesture, so tapping the track never moves the value.
                return false
            }
        } else {
            super.onTouchEvent(event)
        }
        // Once a gesture is accepted, every event reports as consumed, whatever the superclass
        // returned.
        return true
    }
}
