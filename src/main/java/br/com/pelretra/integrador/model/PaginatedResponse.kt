/*
 * Generic page wrapper for a JSON list: a total count, next and previous values, and that page's
 * items as T.
 */
package br.com.pelretra.integrador.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaginatedResponse <T> {
    @SerializedName("count")
    @Expose
    var count: Int? = null

    @SerializedName("next")
    @Expose
    var next: String? = null

    @SerializedName("previous")
    @Expose
    var previous: String? = null

    @SerializedName("results")
    @Expose
    var results: List<T>? = null
}
