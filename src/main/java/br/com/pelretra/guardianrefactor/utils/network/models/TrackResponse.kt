/*
 * Holds the integer id found in JSON under the required key "id".
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackResponse (
    @Json(name = "id")
    val id: Int,
)
