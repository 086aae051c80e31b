/*
 * Error callback for frame-advance requests: it posts a pair of a "device - channel" heading and
 * the view model's error text to the error event, then logs under PLAYBACK.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.video.VideoDevice
import timber.log.Timber

internal class AdvanceFrameErrorHandler(
    private val device: VideoDevice,
    private val channelIndex: Int,
    private val viewModel: PlaybackViewModel
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // An unknown channel index puts "null" in the heading, because the safe call's null result
        // is interpolated as text.
        val message = "${device.getName} - ${device.getChannelByIndex(channelIndex)?.name}\n"
        viewModel._errorMessageLiveEvent.value = message to viewModel.getErrorText(error)

        Timber.tag("PLAYBACK").e(error)
    }
}
