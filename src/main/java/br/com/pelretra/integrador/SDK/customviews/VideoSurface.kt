/*
 * A SurfaceView that sizes itself to a 4:3 box from the width it is offered, and runs one
 * caller-supplied action once its drawing surface exists. surfaceCreated runs the pending listener
 * once, clears it and sets isReady. surfaceDestroyed clears isReady, so later listeners wait for
 * the next creation.
 */
package br.com.pelretra.integrador.SDK.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

class VideoSurface(context: Context, attrs: AttributeSet) : SurfaceView(context, attrs) {

    var listener: (() -> Unit)? = null
    var isReady = false

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                isReady = false
            }

            override fun surfaceCreated(holder: SurfaceHolder?) {
                listener?.invoke()
                // Cleared so that each registered action runs only once, even if the surface is
                // created again.
                listener = null
                isReady = true
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)

        val viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        val viewHeight = MeasureSpec.getSize(heightMeasureSpec)

        val widthRatio = 4.0
        val heightRatio = 3.0

        val width: Int
        val height: Int

        var desiredWidth = viewWidth
        // With a width of 800 the 4:3 height is 800 * 3 / 4 = 600; an offered height of 500
        // replaces it, while 0 or 700 keep 600.
        var desiredHeight = (desiredWidth * heightRatio / widthRatio).toInt()

        // Use the available height only when it is positive and smaller than the 4:3 height
        if (viewHeight >= 1 && viewHeight <= desiredHeight - 1) {
            desiredHeight = viewHeight
        }

        height = desiredHeight
        width = desiredWidth
        setMeasuredDimension(width, height)
    }

    /**
     * Runs the action at once when the surface already exists; otherwise it replaces any action
     * still waiting.
     */
    fun setOnReadyListener(listener: () -> Unit){
        if(isReady){
            listener()
        }else{
            this.listener = listener
        }
    }
}
