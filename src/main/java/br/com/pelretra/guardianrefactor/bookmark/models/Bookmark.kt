/*
 * Named bookmark holding a list of channels, mapped by Moshi with the channels under the "cameras"
 * key.
 */
package br.com.pelretra.guardianrefactor.bookmark.models

import br.com.pelretra.guardianrefactor.amt.models.Copyable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Bookmark(
    @Json(name = "id") var id: Int = -1,
    @Json(name = "name") var name: String,
    @Json(name = "cameras") var channels: List<BookmarkChannel>
            ): Copyable<Bookmark> {
    /**
     * Copies each channel into a new list, so list changes never reach the original.
     */
    override fun deepCopy() = this.copy(channels = channels.map { it.copy() })
}
