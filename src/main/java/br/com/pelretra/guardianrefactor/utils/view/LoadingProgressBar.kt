package br.com.pelretra.guardianrefactor.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image that spins without stopping while it is shown.
 */
class LoadingProgressBar : AppCompatImageView {

    /**
     * Inicializa uma nova instancia de LoadingProgressBar informando o [context] em que é executado
     */
    constructor(context: Context) : super(context)

    /**
     * Inicializa uma nova instância de LoadingProgressBar informando o [context] e os [attrs] opcionais em que a view é executada
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Inicializa uma nova instancia de LoadingProgressBar informando o [context] e o [defStyleAttr] opcional em que a view é executada
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * This runs for changes to this view or any ancestor. The spin starts only when both this view
     * and the view that changed are VISIBLE.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (this.visibility == View.VISIBLE && visibility == View.VISIBLE) startLoadingAnimation()
        else clearAnimation()
    }

    private fun startLoadingAnimation() {
        // Any running animation is cleared first, so repeated visibility changes don't stack
        // rotations.
        clearAnimation()
        val rotate = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            // One full turn every 2000 ms around the view's centre, repeated without end.
            duration = 2000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        startAnimation(rotate)
    }
}
