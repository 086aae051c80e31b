/*
 * Handles a failed live channel start: it cancels the channel's play subscription, logs and posts
 * the error, marks the channel STOPPED and then, depending on view model state, updates
 * single-view options, stops the timeline, shows live error controls and enables the timeline.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import timber.log.Timber

internal class PlayLiveChannelErrorHandler(
    private val viewModel: PlaybackViewModel,
    private val pair: ChannelPair,
    private val device: VideoDevice,
    private val channelIndex: Int,
    private val callback: (ChannelStateEnum) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // A missing entry for the pair makes this a no-op; the disposal runs before the playing
        // check below.
        viewModel.playDisposables[pair]?.dispose()
        val message = "${device.getName} - ${device.getChannelByIndex(channelIndex)?.name}\n"
        Timber.tag("PLAYBACK").e(error, message)

        viewModel._errorMessageLiveEvent.value = message to viewModel.getErrorText(error)
        callback(ChannelStateEnum.STOPPED)

        if (viewModel.isSingleView) {
            viewModel._singleChannelOptionsLiveEvent.value = ChannelStateEnum.STOPPED
            // The HD flag is false when the channel lookup returns null, since null never equals
            // HIGH.
            viewModel._isStreamQualityHDLiveEvent.value = device.getChannelByIndex(channelIndex)?.liveVideoQuality == VideoQuality.HIGH
        }

        if (!viewModel.getHasChannelsPlaying()) {
            viewModel._isPlayingLiveEvent.value = false
            viewModel.stopTimeline()
            viewModel._videoControlsLiveEvent.value =
                VideoControlsHelper.LIVE_ERROR to viewModel.isPlaying()
        }

        // For example, a grid of 4 with the timeline disabled enables it, while a grid of 9 in
        // multi-view does not.
        if ((viewModel.isSingleView || viewModel.currentGridSize == 4) && !viewModel.isTimelineEnabled()) {
            viewModel.enableTimeline()
        }
    }
}
