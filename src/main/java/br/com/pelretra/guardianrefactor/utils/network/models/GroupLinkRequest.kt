/*
 * Carries two lists of integer ids under the keys "video_devices" and "alarm_centrals"; each list
 * defaults to empty when it is not supplied.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupLinkRequest(
    @Json(name = "video_devices")
    var videoDeviceIds: List<Int> = emptyList(),
    @Json(name = "alarm_centrals")
    var alarmDeviceIds: List<Int> = emptyList()
)
