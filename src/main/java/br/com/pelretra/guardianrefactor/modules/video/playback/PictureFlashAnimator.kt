package br.com.pelretra.guardianrefactor.modules.video.playback

import android.view.View

/**
 * A short flash of the view when a picture is taken, fading it out and back in.
 */
class PictureFlashAnimator(private val view: View) {
    fun start() {
        view.animate().cancel()
        view.alpha = 1f
        view.animate().alpha(0.2f).setDuration(FLASH_MS).withEndAction {
            view.animate().alpha(1f).setDuration(FLASH_MS).start()
        }.start()
    }

    private companion object {
        const val FLASH_MS = 120L
    }
}
