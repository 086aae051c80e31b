/*
 * Gson place model whose name and type id keep their defaults when JSON omits them.
 */
package br.com.pelretra.guardianrefactor.amt.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Default place
 */
class DefaultPlace {
    @SerializedName("name")
    @Expose
    var name = "Guardian"

    @SerializedName("place_type")
    @Expose
    var placeTypeId = 5
}
