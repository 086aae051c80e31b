package br.com.pelretra.guardianrefactor.video.models

/**
 * The caps and the current settings of a channel's main and extra stream.
 */
data class EncoderConfigModel(
    val mainStreamEncoderCaps: EncoderCapsModel,
    val mainStreamEncoderInfo: EncoderInfoModel,
    val extraStreamEncoderCaps: EncoderCapsModel,
    val extraStreamEncoderInfo: EncoderInfoModel
)
