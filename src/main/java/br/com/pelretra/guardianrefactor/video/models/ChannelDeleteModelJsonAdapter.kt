/*
 * Maps ChannelDeleteModel to a JSON object that carries its id list under the singular key
 * "channel_id", and its errors name the Kotlin property channelIds alongside that key. The list
 * goes through a Moshi adapter for a list of boxed integers. Reading skips unknown keys and fails
 * on a null or missing list, and writing emits exactly one key.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ChannelDeleteModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ChannelDeleteModel>() {
    /**
     * Index 0 is "channel_id", so the wire key stays singular even though the property holds a
     * list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channel_id")

    /**
     * javaObjectType yields java.lang.Integer, the boxed type that a generic List element needs.
     */
    private val channelIdsAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "channelIds")

    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ChannelDeleteModel").append(')')
    }

    public override fun fromJson(reader: JsonReader): ChannelDeleteModel {
        var channelIds_: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value throws and reports both names, and a duplicate key replaces the
                // earlier list.
                0 -> channelIds_ = channelIdsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelIds", "channel_id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"other":1} skips the unknown pair, leaves channelIds_ null and throws
        // missingProperty, while {"channel_id":[3,5]} gives listOf(3, 5).
        return ChannelDeleteModel(
            channelIds = channelIds_ ?: throw Util.missingProperty("channelIds", "channel_id", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, `value_`: ChannelDeleteModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // An empty list is still written, as {"channel_id":[]}.
        writer.beginObject()
        writer.name("channel_id")
        channelIdsAdapter.toJson(writer, value_.channelIds)
        writer.endObject()
    }
}
