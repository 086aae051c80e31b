/*
 * Moshi request body for a bookmark: a required id, an optional name, and a channel list sent
 * under the JSON key cameras.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import br.com.pelretra.guardianrefactor.bookmark.models.BookmarkChannel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookmarkRequest(
    @Json(name = "id") var id: Int,
    @Json(name = "name") var name: String? = null,
    @Json(name = "cameras") var channels: List<BookmarkChannel>? = null,
)
