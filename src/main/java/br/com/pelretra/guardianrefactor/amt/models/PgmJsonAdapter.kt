/*
 * Converts Pgm objects to and from a JSON object with the keys id, name, index and friendly_name.
 * fromJson reads the keys in any order into local variables. A bit mask tracks which of id, name
 * and friendly_name appeared, and the plain constructor is called only when all three did.
 * Otherwise fromJson calls Kotlin's synthetic defaults constructor, which is looked up by
 * reflection and cached. toJson writes the four keys back and rejects a null Pgm.
 */
package br.com.pelretra.guardianrefactor.amt.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ATENÇÃO: Este é um código gerado pelo Moshi, portanto, não se distrai com ele
 */
@Suppress("unused", "REDUNDANT_ELSE_IN_WHEN")
public class PgmJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Pgm>() {
  /**
   * selectName maps keys to indices by this order: 0 is id, 1 is name, 2 is index and 3 is
   * friendly_name; an unknown key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "index",
      "friendly_name")

  /**
   * Uses the boxed Integer type, so id and index accept a JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "friendlyName")

  @Volatile
  private var constructorRef: Constructor<Pgm>? = null
    /**
     * A capacity of 25 is the length of GeneratedJsonAdapter(Pgm).
     */
    public override fun toString(): String = buildString(25) {
        append("GeneratedJsonAdapter(").append("Pgm").append(')') }

  public override fun fromJson(reader: JsonReader): Pgm {
        var id: Int? = null
        var name: String? = null
        var index: Int? = null
        var friendlyName: String? = null
        // Bit 0 is id, bit 1 is name and bit 3 is friendly_name; a set bit means the constructor
        // default is taken.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
        when (reader.selectName(options)) {
        -1 -> {
            reader.skipName()
            reader.skipValue()
        }
        0 -> {
            id = nullableIntAdapter.fromJson(reader)
            // The bit is cleared even for an explicit null, so that null overrides id's default.
            mask0 = mask0 and (0xFFFFFFFE.toInt())
        }
        1 -> {
            name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
            // The bit is cleared only after a non-null name has been read, which is what lets the
            // cast on the fast path hold.
            mask0 = mask0 and (0xFFFFFFFD.toInt())
        }
        // index has no mask bit: it is passed as read, or as null when the key is absent.
        2 -> index = nullableIntAdapter.fromJson(reader)
        3 -> {
            friendlyName = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (0xFFFFFFF7.toInt())
        }
        }
        }
        reader.endObject()
        // 0xFFFFFFF4 is -1 with bits 0, 1 and 3 cleared. For example, a JSON object holding only
        // name leaves 0xFFFFFFFD and takes the reflective path, where the id and friendly_name
        // defaults apply.
        when (mask0) {
            (0xFFFFFFF4.toInt()) -> return Pgm(
                id = id,
                name = name as String,
                index = index,
                friendlyName = friendlyName,
            )
            else -> {
                // The first and third types are boxed Integer because id and index are nullable;
                // the int mask and the defaults marker type follow the parameters.
                val localConstructor: Constructor<Pgm> = this.constructorRef ?:
                        Pgm::class.java.getDeclaredConstructor(
                            Integer::class.java,
                            String::class.java,
                            Integer::class.java,
                            String::class.java,
                            java.lang.Boolean.TYPE,
                            java.lang.Boolean.TYPE,
                            java.lang.Boolean.TYPE,
                            java.lang.Boolean.TYPE,
                            java.lang.Boolean.TYPE,
                            java.lang.Integer.TYPE,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
                // An absent name is passed as null with bit 1 still set, so its default applies.
                // p5 to p9 keep their bits set, so their defaults replace the false values.
                return localConstructor.newInstance(
                    /* p1 = */ id,
                    /* p2 = */ name,
                    /* p3 = */ index,
                    /* p4 = */ friendlyName,
                    /* p5 = */ false,
                    /* p6 = */ false,
                    /* p7 = */ false,
                    /* p8 = */ false,
                    /* p9 = */ false,
                    /* p10 = */ mask0,
                    /* p11 = */ null
                )
            }
        }
  }

  /**
   * Always emits id, name, index and friendly_name in that order; null values are written or
   * dropped according to the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: Pgm?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("index")
        nullableIntAdapter.toJson(writer, value_.index)
        writer.name("friendly_name")
        nullableStringAdapter.toJson(writer, value_.friendlyName)
        writer.endObject()
  }
}
