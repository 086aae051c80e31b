/*
 * Holds one page of a list response: total count, next and previous page links, and items of type
 * T, each optional.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaginatedResponse<T: Any>(
    @Json(name = "count")
    var count: Int? = null,
    @Json(name = "next")
    var next: String? = null,
    @Json(name = "previous")
    var previous: String? = null,
    @Json(name = "results")
    var results: List<T>? = null,
)
