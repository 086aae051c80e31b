/*
 * A numbered multi-box with its input and output alarm lists; construction marks every output as a
 * multibox alarm.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcelable
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class MultiboxModel(
    @Json(name = "index") var index: Int,
    @Json(name = "name") val name: String = "Multi-box ${index.inc()}",
    @Json(name = "inputs") var inputs: MutableList<GenericInputAlarm> = mutableListOf(),
    @Json(name = "outputs") var outputs: MutableList<GenericOutputAlarm> = mutableListOf()
) : Parcelable {
    init {
        // Changes the passed output items in place, overwriting their previous type.
        outputs.forEach { it.alarmOutputType = AlarmOutputType.MULTIBOX }
    }
}
