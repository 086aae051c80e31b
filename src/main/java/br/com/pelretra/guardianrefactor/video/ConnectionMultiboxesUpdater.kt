/*
 * Wraps one VideoDevice so a parameterless connection callback refreshes its multiboxes on every
 * call.
 */
package br.com.pelretra.guardianrefactor.video

/**
 * Forwards connection callbacks to [VideoDevice.updateMultiboxes].
 */
internal class ConnectionMultiboxesUpdater(
    private val device: VideoDevice
) : () -> Unit {
    override fun invoke() {
        device.updateMultiboxes()
    }
}
