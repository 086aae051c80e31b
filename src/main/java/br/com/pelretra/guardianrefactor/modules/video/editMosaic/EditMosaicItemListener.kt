/*
 * Callback raised when the channel at a list position has its visibility toggled.
 */
package br.com.pelretra.guardianrefactor.modules.video.editMosaic

interface EditMosaicItemListener {
    fun onChangeChannelVisibility(position: Int)
}
