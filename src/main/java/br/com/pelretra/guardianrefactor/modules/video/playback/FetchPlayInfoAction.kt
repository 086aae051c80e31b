/*
 * Per-tick request for one channel's play info: each tick issues a FETCH_PLAY_INFO channel
 * operation on the device, reading the timeline time and a shared counter at call time.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isPlayback
import io.reactivex.rxjava3.core.SingleSource
import kotlin.jvm.internal.Ref

internal class FetchPlayInfoAction(
    private val device: VideoDevice,
    private val channelPair: ChannelPair,
    private val viewModel: PlaybackViewModel,
    private val consecutiveSameResults: Ref.IntRef
) : (Long) -> SingleSource<*> {

    override fun invoke(tick: Long): SingleSource<*> =
        device.channelOperation(
            operation = ChannelOperation.FETCH_PLAY_INFO,
            channelIndex = channelPair.channelIndex,
            startTime = viewModel.getTimelineCurrentTime() + device.getTimeDifference,
            checkHasMediaFile = consecutiveSameResults.element == 4,
            checkPlayedTime = viewModel.currentVideoMode.isPlayback
        )
}
