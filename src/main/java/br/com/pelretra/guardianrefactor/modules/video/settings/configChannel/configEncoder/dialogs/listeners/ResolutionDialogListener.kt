/*
 * Callback that a resolution row calls with its resolution when its radio becomes checked.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder.dialogs.listeners

import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution

interface ResolutionDialogListener {
    fun onResolutionChecked(newSelection: VideoResolution)
}
