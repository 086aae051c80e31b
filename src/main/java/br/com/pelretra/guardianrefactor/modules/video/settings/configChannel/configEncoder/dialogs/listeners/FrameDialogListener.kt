/*
 * Callback that a frame-rate row calls with its rate once checked.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners

interface FrameDialogListener {
    fun onFrameChecked(newSelection: Int)
}
