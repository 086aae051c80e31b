package br.com.pelretra.guardianrefactor.amt.models

import android.os.Parcelable

import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * A simplified representation of an AlarmCentral
 *
 * @property id the central identifier
 * @property description the central description
 * @property macAddress the central's MAC Address
 * @property model the alarm central model ([AlarmModel])
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class SimplifiedAlarmCentral(
    @Json(name = "id") var id: Int,
    @Json(name = "description") var description: String,
    @Json(name = "central_mac") var macAddress: String,
    @Json(name = "model") var model: AlarmModel? = null
) : Parcelable {
    /**
     * Model is left out of this text and only macAddress is quoted, so two centrals differing only
     * in model print the same.
     */
    override fun toString(): String {
        return "SimplifiedAlarmCentral(id=$id, description=$description, macAddress='$macAddress')"
    }
}
