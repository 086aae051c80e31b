/*
 * Error callback for play info fetches that logs the failure with its pair's channel index under
 * PLAYBACK; nothing is shown to the user.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import timber.log.Timber

internal class FetchPlayInfoErrorHandler(private val channelPair: ChannelPair) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) =
        Timber.tag("PLAYBACK").e(error, "Error trying to get play info for channel ${channelPair.channelIndex}")

}
