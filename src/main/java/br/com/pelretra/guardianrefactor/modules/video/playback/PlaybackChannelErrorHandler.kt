/*
 * Handles a failed recorded-playback channel: it cancels the channel's play subscription, logs the
 * error, picks NO_RECORDS or STOPPED as the channel state, refreshes the HD flag and informs the
 * callback, then stops the timeline when nothing is playing and enables the timeline.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import timber.log.Timber

internal class PlaybackChannelErrorHandler(
    private val viewModel: PlaybackViewModel,
    private val pair: ChannelPair,
    private val device: VideoDevice,
    private val channelIndex: Int,
    private val callback: (ChannelStateEnum) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        viewModel.playDisposables[pair]?.dispose()
        val message = "${device.getName} - ${device.getChannelByIndex(channelIndex)?.name}\n"
        Timber.tag("PLAYBACK").e(error, message)

        // Codes are compared rather than error identity; a no-record or empty-list result sets
        // NO_RECORDS and posts no message, while any other error posts the message and sets
        // STOPPED.
        if (error is NetSDKException &&
            (error.netSDKError.code == NetSDKError.NET_NO_RECORD_FOUND.code || error.netSDKError.code == NetSDKError.NET_EMPTY_LIST.code)
        ) {
            viewModel._singleChannelOptionsLiveEvent.value = ChannelStateEnum.NO_RECORDS
        } else {
            viewModel._errorMessageLiveEvent.value = message to viewModel.getErrorText(error)
            viewModel._singleChannelOptionsLiveEvent.value = ChannelStateEnum.STOPPED
        }
        // Uses playback quality rather than live quality; a null channel gives false.
        viewModel._isStreamQualityHDLiveEvent.value =
            device.getChannelByIndex(channelIndex)?.playbackVideoQuality == VideoQuality.HIGH
        // The callback receives the state just stored, read back from the event; a null value
        // skips the call.
        viewModel._singleChannelOptionsLiveEvent.value?.let { callback.invoke(it) }
        if (!viewModel.getHasChannelsPlaying()) {
            viewModel._isPlayingLiveEvent.value = false
            viewModel.stopTimeline()
            viewModel._videoControlsLiveEvent.value =
                VideoControlsHelper.PLAYBACK_ERROR to viewModel.isPlaying()
        }

        // In single view enableTimeline is called even if the timeline is already enabled; in
        // multi-view it is called only when the timeline is disabled.
        if (viewModel.isSingleView || !viewModel.isTimelineEnabled()) {
            viewModel.enableTimeline()
        }
    }
}
