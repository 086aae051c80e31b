/*
 * Parcelable place with an id, name and nested type read from JSON, plus a locally kept
 * lastAcessTime.
 */
package br.com.pelretra.integrador.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Place(
    @SerializedName("id")
    @Expose
    var id: Int?,

    @SerializedName("name")
    @Expose
    var name: String?,

    @SerializedName("place_type")
    @Expose
    var placeType: PlaceType?,

    var lastAcessTime: Long? = null

) : Parcelable
