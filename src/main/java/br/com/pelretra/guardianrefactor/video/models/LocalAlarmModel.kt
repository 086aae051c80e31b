/*
 * Parcelable, JSON-mapped pair of input and output alarm lists, where each construction marks
 * every output as a local alarm.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcelable
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class LocalAlarmModel(
    @Json(name = "inputs") var inputs: MutableList<GenericInputAlarm> = mutableListOf(),
    @Json(name = "outputs") var outputs: MutableList<GenericOutputAlarm> = mutableListOf()
) : Parcelable {
    init {
        // Runs on every construction, including JSON and parcel restores, and changes the output
        // items in place, replacing any type they carried.
        outputs.forEach { it.alarmOutputType = AlarmOutputType.LOCAL_ALARM }
    }
}
