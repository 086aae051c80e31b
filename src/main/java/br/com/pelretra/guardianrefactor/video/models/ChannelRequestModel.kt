/*
 * A channel record mapped to the JSON keys id, name, channel and order; every field has a default,
 * so any key may be left out.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelRequestModel(
    @Json(name = "id") val id: Int = -1,
    @Json(name = "name") var name: String? = null,
    @Json(name = "channel") val index: Long? = null,
    @Json(name = "order") val order: Long? = null
)
