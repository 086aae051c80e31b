/*
 * Converts ChannelCreateModel to and from a JSON object whose only recognized key is "channels",
 * and hands the array itself to a Moshi list adapter for ChannelRequestModel. Reading matches each
 * name against a fixed option table, skips unknown keys, and rejects a list that is null or
 * absent. Writing emits that same single key.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ChannelCreateModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ChannelCreateModel>() {
    /**
     * selectName returns a position in this table, so index 0 must stay paired with the channels
     * branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channels")

    /**
     * Built once when the adapter is constructed and reused for every read and write.
     */
    private val channelsAdapter: JsonAdapter<List<ChannelRequestModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ChannelRequestModel::class.java),
            emptySet(), "channels")

    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ChannelCreateModel").append(')')
    }

    public override fun fromJson(reader: JsonReader): ChannelCreateModel {
        var channels_: List<ChannelRequestModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A literal null is rejected here, and a repeated key simply overwrites the
                // earlier value, so the last occurrence wins.
                0 -> channels_ = channelsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channels", "channels", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If channels_ is still null here, the key never appeared: {} throws, while {"channels":
        // []} gives an empty list.
        return ChannelCreateModel(
            channels = channels_ ?: throw Util.missingProperty("channels", "channels", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, `value_`: ChannelCreateModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("channels")
        channelsAdapter.toJson(writer, value_.channels)
        writer.endObject()
    }
}
