/*
 * Error callback for picture requests: it posts a "device - channel" heading paired with the view
 * model's error text to the error event, then logs under PLAYBACK.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import br.com.pelretra.guardianrefactor.video.VideoDevice
import timber.log.Timber

internal class GetPictureErrorHandler(
    private val device: VideoDevice,
    private val channelIndex: Int,
    private val viewModel: PlaybackViewModel
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        val message = "${device.getName} - ${device.getChannelByIndex(channelIndex)?.name}\n"
        viewModel._errorMessageLiveEvent.value = message to viewModel.getErrorText(error)

        Timber.tag("PLAYBACK").e(error)
    }
}
