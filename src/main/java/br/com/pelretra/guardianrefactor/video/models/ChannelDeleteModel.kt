/*
 * Request body listing the channel ids to delete, sent under the JSON key "channel_id".
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelDeleteModel(
    @Json(name = "channel_id")
    val channelIds: List<Int>
)
