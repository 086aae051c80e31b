package br.com.pelretra.guardianrefactor.utils.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

/**
 * SurfaceView that reports when its surface becomes ready or is destroyed, and sizes itself to the
 * screen's proportions.
 */
class VideoSurface constructor(context: Context, attrs: AttributeSet) : SurfaceView(context, attrs) {

    private var isReady = false
    private var onCreatedListener: (() -> Unit)? = null
    private var onDestroyListener: (() -> Unit)? = null
    private var displayMetrics = DisplayMetrics()

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // After destruction the next creation notifies no one, unless a new ready listener
                // is set.
                onCreatedListener = null
                isReady = false
                onDestroyListener?.invoke()
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                onCreatedListener?.invoke()
                // The ready listener runs once, then is dropped.
                onCreatedListener = null
                isReady = true
            }
        })
    }

    private fun isLandscape() = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val activity = context as? Activity
        val display = activity?.windowManager?.defaultDisplay

        val realScreenDimensions = display?.let {
            it.getRealMetrics(displayMetrics)
            // Ratio is height over width of the full display. In landscape, 1080 / 2400 = 0.45.
            displayMetrics.heightPixels.toDouble() / displayMetrics.widthPixels
        } ?: 0.0

        val screenDimensions = display?.let {
            it.getMetrics(displayMetrics)
            // Same ratio for the usable area. For example, 1080 / 2200 ≈ 0.49, which averages to
            // about 0.47 with the full-display ratio.
            displayMetrics.heightPixels.toDouble() / displayMetrics.widthPixels
        } ?: 0.0

        val averageDimensions = (realScreenDimensions + screenDimensions) / 2

        val containerWidth = View.MeasureSpec.getSize(widthSpec)
        val containerHeight = View.MeasureSpec.getSize(heightSpec)

        // Em retrato usa a proporção 4:3; em paisagem, a proporção média da tela
        val idealHeight = (containerWidth * if (isLandscape()) averageDimensions else 0.75).toInt()
        // A positive container height smaller than the ideal height is used as the limit. A height
        // of 0 or one that is large enough keeps the ideal height.
        val finalHeight = if (containerHeight in 1 until idealHeight) containerHeight else idealHeight
        setMeasuredDimension(containerWidth, finalHeight)
    }

    /**
     * Chama [listener] quando a superfície estiver disponível para desenho ou a superfície já estiver disponível.
     *
     * @param listener O listener a ser adicionado. Use null para remover um já adicionado.
     */
    fun setOnReadyListener(listener: (() -> Unit)?) {
        // If the surface is already ready the listener runs at once and is not stored. Otherwise
        // it waits for surfaceCreated.
        if (isReady) listener?.invoke()
        else onCreatedListener = listener
    }

    /**
     * Define o listener para chamar quando a superfície for destruída
     *
     * @param listener O listener a ser adicionado
     */
    fun setOnDestroyListener(listener: (() -> Unit)?) {
        onDestroyListener = listener
    }
}
