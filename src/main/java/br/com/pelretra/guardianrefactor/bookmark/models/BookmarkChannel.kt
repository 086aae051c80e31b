/*
 * One channel position in a bookmark; deviceId is never read or written by its JSON adapter, so
 * parsing leaves it null.
 */
package br.com.pelretra.guardianrefactor.bookmark.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookmarkChannel(
    @Json(name = "video_device_id") val videoId: Int,
    @Json(name = "camera") val channelId: Int,
    @Json(name = "position") val position: Int,
    @Transient val deviceId: String? = null
)
