/*
 * Adapts a plain callback to an Animator listener that runs it only when an animation ends.
 */
package br.com.pelretra.guardianrefactor.utils.viewholders

import android.animation.Animator

class CallbackAnimatorListener(private val callback: () -> Unit) :
    Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    /**
     * Animator also sends this after a cancel, so cancelled animations run the callback too.
     */
    override fun onAnimationEnd(animation: Animator) {
        callback.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
