package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.video.utils.enums.VideoCompression
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoResolution

/**
 * What one stream of a channel can be set to.
 */
data class EncoderCapsModel(
    val compressions: List<VideoCompression>,
    val fpsList: IntArray,
    val minBitrate: Int,
    val maxBitrate: Int,
    val bitrateList: IntArray,
    val resolutions: List<VideoResolution>,
    val audioCompressions: Boolean
)
