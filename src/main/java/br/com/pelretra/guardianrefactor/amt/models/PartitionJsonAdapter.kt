/*
 * Converts Partition objects to and from a JSON object with the keys id, index, name and
 * friendly_name. fromJson reads the keys in any order into local variables. It records in a bit
 * mask which fields that have defaults were present. It then builds the result with the plain
 * constructor or, when a default is needed, with Kotlin's synthetic defaults constructor, which is
 * found by reflection and cached. toJson writes the same four keys back and rejects a null
 * Partition.
 */
package br.com.pelretra.guardianrefactor.amt.models

import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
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
public class PartitionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Partition>() {
  /**
   * The key order fixes the indices that selectName returns: 0 is id, 1 is index, 2 is name and 3
   * is friendly_name; an unknown key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "index", "name",
      "friendly_name")

  /**
   * Shared by id and index; because it is non-nullable, a JSON null reaches the unexpectedNull
   * throws below.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "friendlyName")

  @Volatile
  private var constructorRef: Constructor<Partition>? = null
    /**
     * A capacity of 31 matches the length of the result, GeneratedJsonAdapter(Partition).
     */
    public override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Partition").append(')') }

  public override fun fromJson(reader: JsonReader): Partition {
        var id: Int? = 0
        var index: Int? = null
        var name: String? = null
        var friendlyName: String? = null
        // A set bit tells the constructor to use that parameter's default; bit 0 is id and bit 3
        // is friendly_name, and every bit starts set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
        when (reader.selectName(options)) {
        -1 -> {
            reader.skipName()
            reader.skipValue()
        }
        0 -> {
            id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
            // Clearing bit 0 marks id as supplied, so the initial 0 is passed only when the
            // default overrides it.
            mask0 = mask0 and (0xFFFFFFFE.toInt())
        }
        // index and name have no mask bit: a missing one throws missingProperty after the loop,
        // and an explicit null throws here.
        1 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index",
              reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        3 -> {
            friendlyName = nullableStringAdapter.fromJson(reader)
            // An explicit JSON null still clears bit 3, so friendly_name becomes null rather than
            // its default.
            mask0 = mask0 and (0xFFFFFFF7.toInt())
        }
        }
        }
        reader.endObject()
        // 0xFFFFFFF6 is -1 with bits 0 and 3 cleared, meaning both id and friendly_name were read
        // and no default is needed. For example, JSON holding only index and name leaves the mask
        // at -1 and takes the reflective path.
        when (mask0) {
            (0xFFFFFFF6.toInt()) -> return Partition(
                id = id!!,
                index = index ?: throw Util.missingProperty("index", "index", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                friendlyName = friendlyName,
            )
            else -> {
                // The argument types follow the constructor's parameter types, then the int mask
                // and the marker type that the synthetic defaults constructor takes.
                val localConstructor: Constructor<Partition> = this.constructorRef ?:
                        Partition::class.java.getDeclaredConstructor(
                            java.lang.Integer.TYPE,
                            java.lang.Integer.TYPE,
                            String::class.java,
                            String::class.java,
                            List::class.java,
                            AlarmState::class.java,
                            java.lang.Boolean.TYPE,
                            java.lang.Boolean.TYPE,
                            java.lang.Integer.TYPE,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
                // p5 to p8 are never read from JSON and their mask bits stay set, so the
                // constructor ignores the null and false passed here and applies the defaults.
                return localConstructor.newInstance(
                    /* p1 = */ id,
                    /* p2 = */ index ?: throw Util.missingProperty("index", "index", reader),
                    /* p3 = */ name ?: throw Util.missingProperty("name", "name", reader),
                    /* p4 = */ friendlyName,
                    /* p5 = */ null,
                    /* p6 = */ null,
                    /* p7 = */ false,
                    /* p8 = */ false,
                    /* p9 = */ mask0,
                    /* p10 = */ null
                )
            }
        }
  }

  /**
   * Writes all four keys in a fixed order; with Moshi's serializeNulls off, a null friendly_name
   * is dropped together with its name.
   */
  public override fun toJson(writer: JsonWriter, value_: Partition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("friendly_name")
        nullableStringAdapter.toJson(writer, value_.friendlyName)
        writer.endObject()
  }
}
