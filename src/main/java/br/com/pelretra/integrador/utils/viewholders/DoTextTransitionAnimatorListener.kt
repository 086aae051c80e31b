/*
 * Animator callbacks for one text view in a holder's text transition: the view becomes visible
 * when the animation starts, and if the animation is cancelled its alpha goes back to the holder's
 * ALPHA_ENABLED.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView

class DoTextTransitionAnimatorListener(
    private val view: TextView,
    private val holder: AlarmControllerItemViewHolder
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator?) {
        view.alpha = holder.ALPHA_ENABLED
    }
}
