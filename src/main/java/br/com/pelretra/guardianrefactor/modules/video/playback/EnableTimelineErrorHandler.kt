/*
 * Error callback for enabling the timeline that only logs the failure under the PLAYBACK tag.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import timber.log.Timber

internal object EnableTimelineErrorHandler : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        Timber.tag("PLAYBACK").e(error, "Error trying to setting records")
    }

}
