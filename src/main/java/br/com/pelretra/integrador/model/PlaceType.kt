package br.com.pelretra.integrador.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Only id and name go into the Parcel; type is declared in the body, so after unparcelling it is
 * derived again from id.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class PlaceType(
    @SerializedName("id")
    @Expose
    var id: Int? = null,

    @SerializedName("name")
    @Expose
    var name: String? = null
):Parcelable {
    // The getter always derives the type from the id; the stored value is not read back
    var type: br.com.pelretra.integrador.utils.enums.PlaceType? = null
        get() = br.com.pelretra.integrador.utils.enums.PlaceType.fromId(id)
        set(type) {
            field = type
        }
}
