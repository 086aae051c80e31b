package br.com.pelretra.guardianrefactor.settings

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO Request patterns for api.
 */
@JsonClass(generateAdapter = true)
data class UserSettings(

    @Json(name = "emergency_number")
    var emergencyNumber: String = "",

    @Json(name = "is_audio_and_video_encryption_enabled")
    var isAudioAndVideoEncryptionEnabled: Boolean = false,

    @Json(name = "is_ivs_drawing_enabled")
    var isIvsDrawingEnabled: Boolean = true,

    @Json(name = "noise_reduction_level")
    var noiseReductionLevel: Int = 2
)
