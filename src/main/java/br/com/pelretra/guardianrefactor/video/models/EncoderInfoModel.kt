/*
 * Mutable bundle of encoder settings: integer codes and sizes, plus separate audio and video
 * on/off flags.
 */
package br.com.pelretra.guardianrefactor.video.models

data class EncoderInfoModel(
    var compression: Int,
    var fps: Int,
    var bitrate: Int,
    var resWidth: Int,
    var resHeight: Int,
    var bitrateType: Int,
    var bitrateQuality: Int,
    var audioEnabled: Boolean,
    var videoEnabled: Boolean,
)
