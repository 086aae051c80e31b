/*
 * Builds a Place's JSON body with its name and only its type's id, or null without a type.
 */
package br.com.pelretra.integrador.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlaceInfo (place: Place) {
    @SerializedName("name")
    @Expose
    var name: String? = place.name

    @SerializedName("place_type")
    @Expose
    var placeTypeId: Int? = place.placeType?.id
}
