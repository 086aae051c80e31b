/*
 * A bookmark form whose cameras value may be any JSON type, unlike Bookmark's typed channel list.
 */
package br.com.pelretra.guardianrefactor.bookmark.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LegacyBookmark(
        @Json(name = "name") val name: String,
        @Json(name = "cameras") var cameras: Any,
        @Json(name = "id") var id: Int
)
