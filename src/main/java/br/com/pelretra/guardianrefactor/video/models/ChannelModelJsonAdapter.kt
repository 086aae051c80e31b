/*
 * Converts ChannelModel to and from a JSON object with the keys id, name, channel and order, where
 * channel carries the index property. fromJson reads the keys in any order into locals and uses a
 * bit mask to record whether id was given. It then builds the model either by calling the
 * constructor directly or through a cached reflective constructor that lets the remaining
 * parameters take their defaults. toJson writes the same four keys back.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChannelModel>() {
    /**
     * Each key's position in this list is the number selectName returns, so the branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "channel",
        "order")

    /**
     * id may be absent or JSON null, and it is the only field whose presence is tracked in the
     * mask.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * The channel and order keys both use this adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "index")

    @Volatile
    private var constructorRef: Constructor<ChannelModel>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ChannelModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ChannelModel {
        var id: Int? = null
        var name: String? = null
        var index: Int? = null
        var order: Int? = null
        reader.beginObject()
        // Each set bit marks a constructor parameter that keeps its default value.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    // Clearing bit 0 records that id was present, even if its value was JSON null,
                    // so the parsed value replaces the default.
                    mask0 = mask0 and 1.inv()
                }
                // A JSON null for name throws at once, while a missing name is caught after the
                // loop by missingProperty.
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "channel", reader)

                3 -> order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                    "order", reader)

                -1 -> {
                    // An unknown key is dropped together with its whole value, so the reader stays
                    // aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only id is tracked, so -2 (every bit set except bit 0) means id was read. An object
        // without id leaves mask0 at -1 and takes the reflective path, where id gets its default.
        if (mask0 == -2) {
            @Suppress("UNCHECKED_CAST")
            return ChannelModel(
                id,
                name ?: throw Util.missingProperty("name", "name", reader),
                index ?: throw Util.missingProperty("index", "channel", reader),
                order ?: throw Util.missingProperty("order", "order", reader)
            )
        } else {
            // These parameter types must exactly match Kotlin's defaults constructor: the declared
            // parameters, then the mask int and the marker class. Any change to ChannelModel's
            // parameter list has to be mirrored here.
            val localConstructor: Constructor<ChannelModel> = this.constructorRef ?:
            ChannelModel::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The null and false arguments fill parameters the JSON never sets. Because their bits
            // stay set in mask0, the constructor ignores them and applies the declared defaults;
            // the final null is the marker argument.
            return localConstructor.newInstance(
                id,
                name ?: throw Util.missingProperty("name", "name", reader),
                index ?: throw Util.missingProperty("index", "channel", reader),
                order ?: throw Util.missingProperty("order", "order", reader),
                null,
                false,
                false,
                false,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ChannelModel?) {
        if (value == null) {
            // The adapter accepts non-null values only; callers that need nulls wrap it with
            // nullSafe, as the message says.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        // The index property is written under the channel key, matching what fromJson reads.
        writer.name("channel")
        intAdapter.toJson(writer, value.index)
        writer.name("order")
        intAdapter.toJson(writer, value.order)
        writer.endObject()
    }
}
