/*
 * Converts AssociationRulesResponse to and from a JSON object with two required keys, message and
 * track, using Moshi adapters fetched once at construction. fromJson collects the values in local
 * nullables, skips unknown keys and then calls the constructor. toJson writes both keys in order.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssociationRulesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AssociationRulesResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message", "track")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")
    private val trackResponseAdapter: JsonAdapter<TrackResponse> = moshi.adapter(TrackResponse::class.java, emptySet(), "track")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("AssociationRulesResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AssociationRulesResponse {
        var message: String? = null
        var track: TrackResponse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but null fails at once via unexpectedNull; if a key
                // repeats, the last value wins.
                0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                1 -> track = trackResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("track", "track", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the name and then the whole value also consumes nested objects or
                    // arrays under an unknown key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which missingProperty reports with the
        // reader's path; message is checked before track.
        return AssociationRulesResponse(
            message = message ?: throw Util.missingProperty("message", "message", reader),
            track = track ?: throw Util.missingProperty("track", "track", reader)
        )
    }

    /**
     * A null value is rejected outright, so callers that need nulls must wrap this adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: AssociationRulesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("track")
        trackResponseAdapter.toJson(writer, value_.track)
        writer.endObject()
    }
}
