/*
 * Starts a Lottie animation posted to the view's queue; cancelling also drops all listeners.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import com.airbnb.lottie.LottieAnimationView

fun LottieAnimationView.runAnimation() {
    post { playAnimation() }
}

fun LottieAnimationView.cancelCurrentAnimation() {
    this.run {
        removeAllAnimatorListeners()
        cancelAnimation()
    }
}
