/*
 * Callbacks the encoder settings dialogs use to report clicks and chosen values to their host
 * activity; BitrateDialog reaches it by casting its activity to this type. Most methods take
 * isMainStream so one implementation can serve both streams, while the video switch and
 * channel-name callbacks carry no stream flag.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configEncoder

import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution

interface EncoderConfigListener{
    fun onResolutionClicked(isMainStream: Boolean)
    fun onResolutionSaved(selectedResolution: VideoResolution?, isMainStream: Boolean)
    fun onFrameRateClicked( isMainStream: Boolean)
    fun onFrameRateSelected( selectedFrameRate: Int, isMainStream: Boolean)
    fun onQualityClicked(isMainStream: Boolean)
    fun onBitRateClicked(isMainStream: Boolean)
    fun onBitrateSaved(selectedBitrate: Int, isMainStream: Boolean)
    fun onQualitySelected(  selectedType: Int, selectedQuality: Int, isMainStream: Boolean)
    fun onCompressionClicked(isMainStream: Boolean)
    fun onCompressionSaved(selectedCompression: VideoCompression?,  isMainStream: Boolean)
    fun onVideoSwitchClicked( actualState: Boolean)
    fun onAudioSwitchClicked( actualState: Boolean, isMainStream: Boolean)
    fun onChannelNameClicked()
}
