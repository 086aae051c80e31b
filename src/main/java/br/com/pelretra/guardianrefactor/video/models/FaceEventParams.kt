package br.com.pelretra.guardianrefactor.video.models

import java.util.Calendar

/**
 * All fields default to null, so params can be filled incrementally.
 */
data class FaceEventParams(
    var deviceId: String? = null,
    var channelIndex: Int? = null,
    var filters: FaceEventFiltersModel? = null,
    var startTime: Calendar? = null,
    var endTime: Calendar? = null
)
