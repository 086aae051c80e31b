/*
 * Converts Group to and from a JSON object with the keys id, name and tag_color. fromJson accepts
 * the keys in any order and skips unknown ones. It records in a bit mask which defaulted
 * parameters it saw. When all of them appear, it calls the primary constructor. Otherwise it calls
 * Kotlin's synthetic defaults constructor, looked up once by reflection and then cached. toJson
 * writes the three keys in a fixed order.
 */
package br.com.pelretra.guardianrefactor.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("KDocMissingDocumentation", "unused")
class GroupJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Group>() {
    /**
     * The index order here is what selectName returns, so the when branches 0, 1 and 2 must follow
     * it.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("id", "name", "tag_color")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "colorHex")

    /**
     * Volatile so a constructor looked up on one thread is seen by others. Two threads may both
     * look it up, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<Group>? = null

    override fun fromJson(reader: JsonReader): Group? {
        var rawResult: Group? = null
        reader.beginObject()
        // The 0 is only a placeholder. If the key is absent, bit 0 stays set and the defaults
        // constructor substitutes -1.
        var id = 0
        var name: String? = null
        var colorHex: String? = null
        // Bit 0 stands for id and bit 2 for colorHex. A set bit tells the synthetic constructor to
        // use that parameter's default. name has no default, so its bit 1 is never cleared.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                2 -> {
                    // An explicit JSON null still clears bit 2, so colorHex takes that null rather
                    // than its default.
                    colorHex = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 and 2 cleared is ...11111010, which is -6. So this holds only when both
        // the id and tag_color keys appeared.
        if (mask == -6) {
            // Constructor succeeds with no reflection needed: no default args
            rawResult = Group(id, name ?: throw Util.missingProperty("name", "name", reader), colorHex)
        } else {
            // Some defaulted parameters are absent: the synthetic constructor fills them in from the mask
            val localConstructorRef = this.constructorRef
            // The lookup matches the three field types followed by the Int mask and the marker
            // class. After the first miss, the cache supplies it.
            val localConstructor = localConstructorRef
                    ?: Group::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
                    String::class.java,
                Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Example: {"name":"a"} leaves the mask at -1, so both id and colorHex take their
            // defaults, giving Group(-1, "a", null). The marker argument is passed as null.
            rawResult = localConstructor.newInstance(id,
                    name ?: throw Util.missingProperty("name", "name", reader), colorHex, mask, null)
        }
        return rawResult
    }

    override fun toJson(writer: JsonWriter, rawValue: Group?) {
        val value_ = rawValue ?: throw NullPointerException("value_ was null! Wrap in " +
                ".nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("tag_color")
        nullableStringAdapter.toJson(writer, value_.colorHex)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Group)"
}
