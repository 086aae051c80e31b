/*
 * Reads and writes an AssociationRule as a JSON object with the keys "id", "friendly_name",
 * "video_device" and "alarm_central", and hands the two nested objects to adapters obtained from
 * the same Moshi instance. fromJson fills locals while scanning keys and builds the rule after the
 * closing brace. toJson always emits all four keys in that order.
 */
package br.com.pelretra.guardianrefactor.association.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// Code gerado manualmente pelo moshi-ksp
class AssociationRuleJsonAdapter(moshi: Moshi) : JsonAdapter<AssociationRule>() {
    /**
     * selectName returns the position in this list, from 0 to 3, or -1 for a key that is not
     * listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "friendly_name",
        "video_device",
        "alarm_central"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "friendlyName"
    )
    private val videoDeviceRuleAdapter: JsonAdapter<VideoDeviceRule> = moshi.adapter(
        VideoDeviceRule::class.java, emptySet(), "videoDevice"
    )
    private val alarmDeviceRuleAdapter: JsonAdapter<AlarmDeviceRule> = moshi.adapter(
        AlarmDeviceRule::class.java, emptySet(), "alarmDevice"
    )

    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("AssociationRule").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AssociationRule {
        // Starting at -1 lets a missing "id" key yield -1 instead of failing, so only the two
        // nested rules are required.
        var id: Int = -1
        var friendlyName: String? = null
        var videoDevice: VideoDeviceRule? = null
        var alarmDevice: AlarmDeviceRule? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null id is still rejected, even though an absent one is allowed.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )
                // Both a JSON null and a missing key leave friendlyName null.
                1 -> friendlyName = nullableStringAdapter.fromJson(reader)
                // Nested objects are parsed whole by their own adapter. A null here throws at
                // once, while an absent key throws in the constructor call below.
                2 -> videoDevice = videoDeviceRuleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "videoDevice",
                    "video_device",
                    reader
                )
                3 -> alarmDevice = alarmDeviceRuleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "alarmDevice",
                    "alarm_central",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AssociationRule(
            id = id,
            friendlyName = friendlyName,
            videoDevice = videoDevice ?: throw Util.missingProperty("videoDevice", "video_device", reader),
            alarmDevice = alarmDevice ?: throw Util.missingProperty("alarmDevice", "alarm_central", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AssociationRule?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("friendly_name")
        // The "friendly_name" key is written even when the name is null, and the null is left to
        // the nullable String adapter.
        nullableStringAdapter.toJson(writer, value_.friendlyName)
        writer.name("video_device")
        videoDeviceRuleAdapter.toJson(writer, value_.videoDevice)
        writer.name("alarm_central")
        alarmDeviceRuleAdapter.toJson(writer, value_.alarmDevice)
        writer.endObject()
    }
}
