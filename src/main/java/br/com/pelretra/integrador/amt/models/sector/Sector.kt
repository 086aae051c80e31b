/*
 * Holds a sector read by Gson and passed as a Parcelable; equality and hashing use only id, so
 * equal or both-null ids match.
 */
package br.com.pelretra.integrador.amt.models.sector

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Sector(
    @SerializedName("id")
    @Expose
    var id: Int? = null,

    @SerializedName("name")
    @Expose
    var name: String? = null,

    @SerializedName("friendly_name")
    @Expose
    var friendlyName: String? = null,

    @SerializedName("position")
    @Expose
    var position: String = "",

    var cameraId: Int? = null,
    var status: SectorStatus? = null
) : Parcelable {

    /**
     * Set once at construction, so later cameraId changes don't update it; skipped in the parcel
     * and recomputed from cameraId when rebuilt.
     */
    @IgnoredOnParcel
    var isLinked: Boolean = (cameraId != null)

    // Sectors are identified by id only
    override fun equals(other: Any?) = other is Sector && this.id == other.id

    override fun hashCode() = id?.hashCode() ?: 0

    /**
     * Written by hand because the generated toString would leave out isLinked, which is declared
     * outside the constructor.
     */
    override fun toString(): String {
        return "Sector(id=$id, name=$name, friendlyName=$friendlyName, position='$position', cameraId=$cameraId, status=$status, isLinked=$isLinked)"
    }

}
