/*
 * Partition model where Moshi maps id, index, name and friendly_name, while sectors, status and
 * the alarm flags are runtime-only. deepCopy clones the sector list element by element, and
 * getDefaultName uses friendlyName unless nullIfBlank drops it.
 */
package br.com.pelretra.guardianrefactor.amt.models

import android.os.Parcel
import android.os.Parcelable

import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.utils.extensions.nullIfBlank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@kotlinx.parcelize.Parcelize
@JsonClass(generateAdapter = true)
data class Partition(
   @Json(name = "id") var id: Int = -1,
   @Json(name = "index") var index: Int,
   @Json(name = "name") var name: String,
   @Json(name = "friendly_name") var friendlyName: String? = null,
   @Transient var sectors: List<Sector>? = emptyList(),
   @Transient var status: AlarmState? = null,
   @Transient var isInAlarm: Boolean = false,
   @Transient var isUserPartition: Boolean = true
) : Parcelable, Copyable<Partition> {

    override fun deepCopy(): Partition {
        // copy() alone would share Sector objects, so mapping each one keeps edits to the copy
        // apart from the original; null sectors stay null.
        return this.copy(sectors = this.sectors?.map { sector -> sector.deepCopy() })
    }

    fun getDefaultName() = friendlyName?.nullIfBlank() ?: name
}
