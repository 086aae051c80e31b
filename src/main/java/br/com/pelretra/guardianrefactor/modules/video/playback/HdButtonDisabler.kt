/*
 * Error handler that makes the HD button clickable again, whatever the error.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.widget.ImageButton

class HdButtonDisabler(private val hdButton: ImageButton): (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        hdButton.isClickable = true
    }
}
