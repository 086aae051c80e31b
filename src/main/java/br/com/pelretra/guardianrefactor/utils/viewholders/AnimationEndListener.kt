/*
 * Adapts a no-argument callback into an Animator.AnimatorListener that runs it from onAnimationEnd
 * only.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import android.animation.Animator

class AnimationEndListener(private val callback: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // do nothing
    }

    override fun onAnimationEnd(animation: Animator) {
        // Android also calls onAnimationEnd after cancel(), so the callback runs for cancelled
        // animations too.
        callback()
    }

    override fun onAnimationCancel(animation: Animator) {
        // do nothing
    }

    override fun onAnimationRepeat(animation: Animator) {
        // do nothing
    }
}
