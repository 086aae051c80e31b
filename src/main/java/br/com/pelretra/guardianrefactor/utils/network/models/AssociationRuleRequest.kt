/*
 * Moshi request body for an association rule: a required integer id, plus an optional friendly
 * name, video device rule and alarm rule that each default to null.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.association.models.VideoDeviceRule

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter reads and writes alarmDevice under the JSON key alarm_central.
 */
@JsonClass(generateAdapter = true)
class AssociationRuleRequest (
    @Json(name = "id") var id: Int,
    @Json(name = "friendly_name") var friendlyName: String? = null,
    @Json(name = "video_device") var videoDevice: VideoDeviceRule? = null,
    @Json(name = "alarm_central") var alarmDevice: AlarmDeviceRule? = null,
)
