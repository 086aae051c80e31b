/*
 * Callback through which a chosen playback speed reaches the hosting activity.
 */
package br.com.pelretra.guardianrefactor.modules.video.videoControls

import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed

interface SelectSpeedListener {
    fun onSpeedSelected(value: PlaybackSpeed)
}
