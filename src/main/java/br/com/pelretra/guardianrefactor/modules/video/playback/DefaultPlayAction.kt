/*
 * Starts a play attempt: it reports LOADING to the caller's callback, may switch the controls to
 * the live loading state, logs the attempt and hands back the prepared play Single.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import io.reactivex.rxjava3.core.Single
import timber.log.Timber

internal class DefaultPlayAction(
    private val callback: (ChannelStateEnum) -> Unit,
    private val viewModel: PlaybackViewModel,
    private val channelIndex: Int,
    private val deviceId: String,
    private val playSingle: Single<Any>
) : () -> Single<Any> {

    /**
     * Side effects run when this is invoked, not when the returned Single is subscribed, and each
     * call returns the same playSingle instance.
     */
    override fun invoke(): Single<Any> {
        callback(ChannelStateEnum.LOADING)
        if (viewModel.isSingleView || !viewModel.getHasChannelsPlaying()) {
            viewModel._videoControlsLiveEvent.value =
                VideoControlsHelper.LOADING_LIVE to false
        }

        Timber.tag("PLAYBACK").d("Will try to play channel $channelIndex from $deviceId")
        return playSingle
    }
}
