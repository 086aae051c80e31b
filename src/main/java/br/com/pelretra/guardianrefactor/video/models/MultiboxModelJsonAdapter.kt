/*
 * Reads and writes MultiboxModel with Moshi, mapping the JSON keys index, name, inputs and outputs
 * to constructor parameters of the same names. fromJson matches keys through the options table and
 * hands each value to a per-type adapter built from the Moshi instance. It also records in a bit
 * mask which defaulted parameters were present. If all were read it calls the primary constructor;
 * otherwise it calls the defaults constructor found by reflection and cached in constructorRef.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MultiboxModelJsonAdapter(moshi: Moshi) : JsonAdapter<MultiboxModel>() {
  /**
   * Positions in this list are the indices selectName returns and fromJson's when branches match,
   * so reordering the names breaks decoding.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("index", "name", "inputs",
      "outputs")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "index")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val mutableListOfGenericInputAlarmAdapter:
      JsonAdapter<MutableList<GenericInputAlarm>> = moshi.adapter(Types.newParameterizedType(
      MutableList::class.java, GenericInputAlarm::class.java), emptySet(), "inputs")

  private val mutableListOfGenericOutputAlarmAdapter:
      JsonAdapter<MutableList<GenericOutputAlarm>> = moshi.adapter(Types.newParameterizedType(
      MutableList::class.java, GenericOutputAlarm::class.java), emptySet(), "outputs")

  /**
   * Filled on the first fromJson call that lacks a defaulted field; volatile so other threads see
   * the cached value, and a concurrent first call at worst looks the constructor up twice.
   */
  @Volatile
  private var constructorRef: Constructor<MultiboxModel>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MultiboxModel)"

  override fun fromJson(reader: JsonReader): MultiboxModel {
    var index: Int? = null
    var name: String? = null
    var inputs: MutableList<GenericInputAlarm>? = null
    var outputs: MutableList<GenericOutputAlarm>? = null
    // Each cleared bit marks a parameter with a default value that was read from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and overwrites the earlier value, and a JSON null for any
      // known key throws instead of falling back to a default.
      when (reader.selectName(options)) {
        0 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index",
            reader)
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          inputs = mutableListOfGenericInputAlarmAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("inputs", "inputs", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          outputs = mutableListOfGenericOutputAlarmAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("outputs", "outputs", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 has every bit set; clearing bits 1, 2 and 3 for name, inputs and outputs leaves -1 & ~14
    // = -15, while index uses bit 0, is never cleared, and is checked on its own.
    if (mask0 == -15) {
      // All parameters with defaults are set, call the constructor directly.
      return MultiboxModel(
          index = index ?: throw Util.missingProperty("index", "index", reader),
          name = name as String,
          inputs = inputs as MutableList<GenericInputAlarm>,
          outputs = outputs as MutableList<GenericOutputAlarm>
      )
    } else {
      // Let the synthetic defaults constructor fill in the missing parameters.
      val localConstructor: Constructor<MultiboxModel> = this.constructorRef
          ?: MultiboxModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              String::class.java, MutableList::class.java, MutableList::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Set bits in mask0 tell the synthetic constructor which of name, inputs and outputs to
      // replace with their defaults, so nulls passed for absent ones are not kept; the trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
          index ?: throw Util.missingProperty("index", "index", reader),
          name,
          inputs,
          outputs,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MultiboxModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("index")
    intAdapter.toJson(writer, value_.index)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("inputs")
    mutableListOfGenericInputAlarmAdapter.toJson(writer, value_.inputs)
    writer.name("outputs")
    mutableListOfGenericOutputAlarmAdapter.toJson(writer, value_.outputs)
    writer.endObject()
  }
}
