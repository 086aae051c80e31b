/*
 * Converts LegacyBookmark to and from a JSON object with the keys name, cameras and id. Each value
 * goes through its own Moshi adapter, and all three adapters are fetched once in the constructor.
 * Reading accepts the keys in any order and skips unknown keys. An explicit null or a missing key
 * throws Moshi's exceptions. Writing always emits all three keys in the same order.
 */
package br.com.pelretra.guardianrefactor.bookmark.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LegacyBookmarkJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LegacyBookmark>() {
    /**
     * The order of these names fixes what selectName returns: 0 for name, 1 for cameras, 2 for id,
     * and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "cameras", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "name")

    /**
     * cameras is typed Any, so its value is kept as whatever Moshi's generic adapter yields, such
     * as maps, lists, strings or doubles.
     */
    private val objectAdapter: JsonAdapter<Any> = moshi.adapter<Any>(Any::class.java, emptySet(),
        "cameras")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("LegacyBookmark").append(')')
    }

    override fun fromJson(reader: JsonReader): LegacyBookmark {
        var name: String? = null
        var cameras: Any? = null
        var id: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and the value of an unknown key must be skipped so the reader
                    // ends up on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                    "name", reader)
                1 -> cameras = objectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameras",
                    "cameras", reader)
                2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
            }
        }
        reader.endObject()
        // Any local still null here means its key never appeared, and missingProperty reports that
        // key by name.
        return LegacyBookmark(
            name ?: throw Util.missingProperty("name", "name", reader),
            cameras ?: throw Util.missingProperty("cameras", "cameras", reader),
            id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LegacyBookmark?) {
        // A null value is refused here, so nullable values need the adapter's nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("cameras")
        objectAdapter.toJson(writer, value_.cameras)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
