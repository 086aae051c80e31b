/*
 * Reads and writes ChannelRequestModel as a JSON object with the keys id, name, channel and order.
 * Every constructor parameter has a default, so fromJson clears one mask bit for each key it sees.
 * Unless all four keys arrived, it calls a cached reflective constructor that fills the rest with
 * defaults. toJson writes all four keys, passing any nulls to the nullable adapters.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChannelRequestModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChannelRequestModel>() {
    /**
     * The order of this list fixes both the branch numbers and the mask bit each key clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "channel",
        "order")

    /**
     * id is a non-null Int, so a JSON null for it throws unexpectedNull.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "index")

    @Volatile
    private var constructorRef: Constructor<ChannelRequestModel>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ChannelRequestModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ChannelRequestModel {
        // If id is absent, this 0 is ignored, because bit 0 stays set and the declared default of
        // -1 is applied instead.
        var id: Int? = 0
        var name: String? = null
        var index: Long? = null
        var order: Long? = null
        reader.beginObject()
        // Each set bit marks a constructor parameter that keeps its default value.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    index = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    order = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 to 3 cleared is -16, which means all four keys were seen. For
        // {"id":5,"name":"x"} the mask ends at -4 with bits 2 and 3 still set, so the reflective
        // path lets index and order fall back to their defaults.
        if (mask0 == -16) {
            @Suppress("UNCHECKED_CAST") return ChannelRequestModel(
                id as Int,
                name,
                index,
                order
            )
        } else {
            // These argument types must match Kotlin's defaults constructor: the four parameters,
            // one mask int and the marker class.
            val localConstructor: Constructor<ChannelRequestModel> = this.constructorRef ?:
            ChannelRequestModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The trailing null is the marker argument; mask0 tells the constructor which of the
            // earlier arguments to replace with defaults.
            return localConstructor.newInstance(
                id,
                name,
                index,
                order,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ChannelRequestModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("channel")
        // index goes out under the channel key, mirroring fromJson.
        nullableLongAdapter.toJson(writer, value.index)
        writer.name("order")
        nullableLongAdapter.toJson(writer, value.order)
        writer.endObject()
    }
}
