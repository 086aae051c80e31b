/*
 * Handler for a Long value that makes the HD button clickable again.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.widget.ImageButton

class HdButtonEnabler(private val hdButton: ImageButton): (Long) -> Unit {
    override fun invoke(v: Long) {
        hdButton.isClickable = true
    }
}
