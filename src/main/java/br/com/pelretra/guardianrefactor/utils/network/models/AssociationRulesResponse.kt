/*
 * Moshi response model holding a message and a required track, with id read through from the
 * track.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssociationRulesResponse (
    @Json(name = "message") val message: String,
    @Json(name = "track") val track: TrackResponse
) {
    val id: Int get() = track.id
}
