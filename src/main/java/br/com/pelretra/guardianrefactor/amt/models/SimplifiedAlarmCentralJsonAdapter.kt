/*
 * Converts SimplifiedAlarmCentral to and from JSON objects with Moshi, using the keys id,
 * description, central_mac and model. Reading matches each key against a fixed option list, hands
 * its value to a per-type adapter, and then builds the object; a required field that is missing or
 * null throws. When the model key is absent, the adapter calls the defaults constructor with a
 * bitmask so the declared default for model applies. That constructor is looked up once and
 * cached.
 */
package br.com.pelretra.guardianrefactor.amt.models

import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class SimplifiedAlarmCentralJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SimplifiedAlarmCentral>() {
    /**
     * The order of these keys sets the index that selectName returns: 0 for id, 1 for description,
     * 2 for central_mac and 3 for model.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "description", "central_mac",
            "model")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

    /**
     * One adapter serves both description and central_mac.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "description")

    private val nullableAlarmModelAdapter: JsonAdapter<AlarmModel?> =
        moshi.adapter<AlarmModel?>(AlarmModel::class.java, emptySet(), "model")

    /**
     * Filled on the first read that lacks model. It is volatile so other threads see the cached
     * reference, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SimplifiedAlarmCentral>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("SimplifiedAlarmCentral").append(')') }

    override fun fromJson(reader: JsonReader): SimplifiedAlarmCentral {
        var id: Int? = null
        var description: String? = null
        var macAddress: String? = null
        var model: AlarmModel? = null
        // Bit value 8 stands for the fourth constructor parameter, model. A set bit tells the
        // defaults constructor to use the declared default. The mask starts at -1, with all bits
        // set.
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for id throws here instead of leaving id unset.
                    id = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    description = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("description", "description", reader)
                }
                2 -> {
                    macAddress = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("macAddress", "central_mac", reader)
                }
                3 -> {
                    // An explicit JSON null is accepted here. It still clears the model bit, so
                    // null is passed as is and the default is not used.
                    model = nullableAlarmModelAdapter.fromJson(reader)
                    // Marks the defaulted model parameter as set.
                    mask1 = mask1 and 8.inv()
                }
            }
        }
        reader.endObject()
        // -9 is -1 with bit 8 cleared, which means the model key was seen. In that case the
        // primary constructor can be called directly.
        if (mask1 == -9) {
            return SimplifiedAlarmCentral(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                description = description ?: throw Util.missingProperty("description", "description",
                        reader),
                macAddress = macAddress ?: throw Util.missingProperty("macAddress", "central_mac",
                        reader),
                model = model
            )
        } else {
            // Here the model key was absent. The constructor found takes the four fields plus the
            // int mask and a marker, and because bit 8 is still set, model gets its default.
            val localConstructor: Constructor<SimplifiedAlarmCentral> = this.constructorRef ?:
                    SimplifiedAlarmCentral::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                            AlarmModel::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the DEFAULT_CONSTRUCTOR_MARKER slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                description ?: throw Util.missingProperty("description", "description", reader),
                macAddress ?: throw Util.missingProperty("macAddress", "central_mac", reader),
                model,
                mask1,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SimplifiedAlarmCentral?) {
        // A null top-level value is rejected here, so nullable values need the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are always written in a fixed order, and model is written even when it is
        // null.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("central_mac")
        stringAdapter.toJson(writer, value_.macAddress)
        writer.name("model")
        nullableAlarmModelAdapter.toJson(writer, value_.model)
        writer.endObject()
    }
}
