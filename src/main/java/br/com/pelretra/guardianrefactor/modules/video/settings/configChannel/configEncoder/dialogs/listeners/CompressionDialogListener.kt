/*
 * Callback that a compression option row calls with its option when its radio becomes checked.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners

import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression

interface CompressionDialogListener {
    fun onCompressionChecked(newSelection: VideoCompression)
}
