package br.com.pelretra.guardianrefactor.video

/**
 * Forwards connection status changes to [VideoDevice.updateChannels].
 */
internal class ConnectionChannelsUpdater(
    private val device: VideoDevice
) : (Boolean) -> Unit {
    override fun invoke(status: Boolean) {
        // Passes the status through unchanged; no filtering or debouncing happens here.
        device.updateChannels(status)
    }
}
