/*
 * Reads and writes an AlarmDeviceRule as a JSON object with the keys "id" and "zone", and both go
 * through one shared Int adapter. fromJson scans the object once, stores each recognised field in
 * a nullable local, and builds the rule only after the closing brace. toJson writes the same two
 * keys in that fixed order.
 */
package br.com.pelretra.guardianrefactor.association.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// Code gerado manualmente pelo moshi-ksp
class AlarmDeviceRuleJsonAdapter(moshi: Moshi) : JsonAdapter<AlarmDeviceRule>() {
    /**
     * The position in this list is what selectName returns: 0 for "id", 1 for "zone" and -1 for
     * any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "zone")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("AlarmDeviceRule").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AlarmDeviceRule {
        var id: Int? = null
        var zoneId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with a JSON null fails here, while a key that never
                // appears is caught only after the loop.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )
                1 -> zoneId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "zoneId",
                    "zone",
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
        // If a key repeats, the last value read is the one used, because each match overwrites the
        // local.
        return AlarmDeviceRule(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            zoneId = zoneId ?: throw Util.missingProperty("zoneId", "zone", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AlarmDeviceRule?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("zone")
        intAdapter.toJson(writer, value_.zoneId)
        writer.endObject()
    }
}
