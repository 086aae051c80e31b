/*
 * Parcelable, JSON-mapped summary of an alarm central, with an optional id and description and a
 * required central MAC.
 */
package br.com.pelretra.integrador.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class SimplifiedAlarmCentral(
    @SerializedName("id")
    @Expose
    var id: Int? = null,
    @SerializedName("description")
    @Expose
    var description: String? = null,
    @SerializedName("central_mac")
    @Expose
    var centralMac: String
): Parcelable {

    /**
     * Only centralMac is quoted in the output, so id and description print bare, including when
     * they are null.
     */
    override fun toString(): String {
        return "SimplifiedAlarmCentral(id=$id, description=$description, centralMac='$centralMac')"
    }


}
