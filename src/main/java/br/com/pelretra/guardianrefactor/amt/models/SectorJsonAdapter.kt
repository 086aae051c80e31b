/*
 * Moshi JSON adapter for Sector that reads and writes the five keys id, index, position, name and
 * friendly_name. While reading, fromJson records which keys were found in a bit mask. If all five
 * were found, it calls the Sector constructor directly. If any are missing, it calls the
 * default-argument constructor through reflection, and the mask tells Kotlin which parameters
 * should get their declared defaults. That reflective constructor is looked up once and cached in
 * constructorRef. The transient runtime fields are never read from or written to JSON.
 */
package br.com.pelretra.guardianrefactor.amt.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SectorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Sector>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "index",
        "position", "name", "friendly_name")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "index")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "friendlyName")

    @Volatile
    private var constructorRef: Constructor<Sector>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Sector").append(')')
    }

    override fun fromJson(reader: JsonReader): Sector {
        var id: Int? = null
        // These placeholder zeros never reach the Sector when the key is absent. The key's mask
        // bit stays set, so the constructor uses the declared default of -1 instead.
        var index: Int? = 0
        var position: Int? = 0
        var name: String? = null
        var friendlyName: String? = null
        // Every bit starts set, meaning "use the default". Reading a key clears its bit: 0x1 for
        // id, 0x2 for index, 0x4 for position, 0x8 for name and 0x10 for friendly_name.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the key in options, or -1 for an unknown key. An
            // unknown key's name and value are both skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    index = intAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null property fails here, while a missing
                    // key falls back to the default.
                    if (index == null) {
                        throw Util.unexpectedNull("index", "index", reader)
                    }
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    position = intAdapter.fromJson(reader)
                    if (position == null) {
                        throw Util.unexpectedNull("position", "position", reader)
                    }
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    friendlyName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the five low bits cleared, so every key was present. For example,
        // if friendly_name is missing, mask0 ends up as 0xfffffff0 and the code takes the
        // reflective path below.
        if (mask0 == 0xffffffe0.toInt()) {
            // Every JSON property was read, invoke the constructor directly
            return Sector(
                id = id,
                index = index!!,
                position = position!!,
                name = name!!,
                friendlyName = friendlyName,
                isUserSector = false,
                status = null,
                stayEnabled = false,
                bypassOnActivation = false
            )
        }
        // This is the synthetic default-argument constructor: the nine properties, then an int
        // mask, then the marker. Two threads reading at the same time may both look it up, and
        // each stores the same constructor.
        val localConstructor: Constructor<Sector> = constructorRef ?:
            Sector::class.java.getDeclaredConstructor(Int::class.javaObjectType, Int::class.java,
                Int::class.java, String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, SectorStatus::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
        // The transient fields are passed as false or null, but their bits (0x20 to 0x100) are
        // still set in mask0, so their declared defaults apply.
        return localConstructor.newInstance(
            id,
            index,
            position,
            name,
            friendlyName,
            false,
            null,
            false,
            false,
            mask0,
            null
        )
    }

    /**
     * A null value throws rather than writing JSON null, so a caller that needs nulls must wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Sector?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes only the five JSON properties; isUserSector, status, stayEnabled and
        // bypassOnActivation are never written.
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("position")
        intAdapter.toJson(writer, value_.position)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("friendly_name")
        nullableStringAdapter.toJson(writer, value_.friendlyName)
        writer.endObject()
    }
}
