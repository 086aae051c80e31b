/*
 * Request body holding the list of channels to create, serialized by Moshi.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelCreateModel(
    @Json(name = "channels")
    val channels: List<ChannelRequestModel>
)
