/*
 * Callbacks from bitrate dialog rows: a preset picked, custom picked, or custom text typed.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners

interface BitrateDialogListener {
    fun onBitrateChecked(newSelection: Int)
    fun onCustomBitrateChecked()
    fun onCustomValueInputed(value: String)
}
