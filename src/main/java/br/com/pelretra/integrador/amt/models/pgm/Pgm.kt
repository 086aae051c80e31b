/*
 * Describes a PGM output that Gson fills from JSON and Parcelize puts in a Parcel.
 */
package br.com.pelretra.integrador.amt.models.pgm

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
data class Pgm(
    @Expose
    @SerializedName(value = "id")
    var id: Int? = null,

    @Expose
    @SerializedName(value = "name")
    var name: String? = null,

    @Expose
    @SerializedName(value = "friendly_name")
    var friendlyName: String? = null,

    @Expose
    @SerializedName(value = "index")
    var index: Int? = null,

    @Expose
    @SerializedName(value = "order")
    var order: String = "",

    var status: PgmStatus? = null
) : Parcelable
