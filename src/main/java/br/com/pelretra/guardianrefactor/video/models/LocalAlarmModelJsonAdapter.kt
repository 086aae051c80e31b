/*
 * Converts LocalAlarmModel to and from a JSON object with the keys inputs and outputs, handing
 * each list to a Moshi adapter for its element type. fromJson records in a bit mask which keys it
 * read. If both were read, it calls the normal constructor; otherwise it calls the Kotlin defaults
 * constructor through reflection, so missing lists get their empty defaults. Either way, the
 * model's init then marks the outputs as local alarms.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("SpellCheckingInspection", "RedundantVisibilityModifier", "unused", "RedundantUnitReturnType", "UNCHECKED_CAST")
public class LocalAlarmModelJsonAdapter(moshi: Moshi) : JsonAdapter<LocalAlarmModel>() {
    /**
     * Index order matches the when branches in fromJson: 0 is inputs, 1 is outputs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("inputs", "outputs")

    private val inputsAdapter: JsonAdapter<MutableList<GenericInputAlarm>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, GenericInputAlarm::class.java),
            emptySet(), "inputs")

    private val outputsAdapter: JsonAdapter<MutableList<GenericOutputAlarm>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, GenericOutputAlarm::class.java),
            emptySet(), "outputs")

    // Cached synthetic defaults constructor, used when some properties are absent from the JSON
    @Volatile
    private var constructorRef: Constructor<LocalAlarmModel>? = null

    public override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("LocalAlarmModel").append(')')
    }

    public override fun fromJson(reader: JsonReader): LocalAlarmModel {
        var inputs: MutableList<GenericInputAlarm>? = null
        var outputs: MutableList<GenericOutputAlarm>? = null
        // Starts with all bits set; clearing bit 0 or bit 1 marks inputs or outputs as read, and
        // set bits tell the defaults constructor which values to default.
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected rather than defaulted, since the property is
                    // non-null.
                    inputs = inputsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inputs",
                        "inputs", reader)
                    mask1 = mask1 and (1.inv())
                }
                1 -> {
                    outputs = outputsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("outputs",
                        "outputs", reader)
                    mask1 = mask1 and (2.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both low bits were cleared, so both keys were present; for example,
        // only inputs present leaves -2 and takes the reflective path.
        return if (mask1 == 0xfffffffc.toInt()) {
            LocalAlarmModel(
                inputs = inputs!!,
                outputs = outputs!!
            )
        } else {
            // Looked up once, then reused from the volatile cache on later calls.
            val localConstructor: Constructor<LocalAlarmModel> = this.constructorRef
                ?: LocalAlarmModel::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Missing lists arrive as null, and their set mask bits make the constructor
            // substitute the defaults.
            localConstructor.newInstance(inputs, outputs, mask1, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: LocalAlarmModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("inputs")
        inputsAdapter.toJson(writer, value_.inputs)
        writer.name("outputs")
        outputsAdapter.toJson(writer, value_.outputs)
        writer.endObject()
    }
}
