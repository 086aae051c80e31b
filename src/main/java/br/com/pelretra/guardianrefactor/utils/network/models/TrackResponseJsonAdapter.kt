/*
 * Converts between TrackResponse and a JSON object with one required integer key, id, using
 * Moshi's adapter for the primitive int type.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrackResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TrackResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    /**
     * The id is read through Moshi's int adapter, so a value that is not a whole number within Int
     * range fails to parse.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")

    override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("TrackResponse").append(')') }

    override fun fromJson(reader: JsonReader): TrackResponse =
        reader.run {
            // Kept nullable so the absence of the key can still be detected after the loop, even
            // though TrackResponse.id itself is a non-null Int.
            var id: Int? = null
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    0 ->
                        id =
                            intAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                                "id",
                                "id",
                                this,
                            )
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // A body such as {"name": "x"} skips the unknown key, leaves id null and fails here
            // with a missing-property error for id.
            TrackResponse(
                id = id ?: throw Util.missingProperty("id", "id", this),
            )
        }

    override fun toJson(
        writer: JsonWriter,
        value_: TrackResponse?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("id")
            intAdapter.toJson(this, value_.id)
            endObject()
        }
    }
}
