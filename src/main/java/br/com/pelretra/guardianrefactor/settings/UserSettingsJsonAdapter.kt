/*
 * Converts UserSettings to and from a JSON object with four snake_case keys, using String, Boolean
 * and Int adapters from Moshi. fromJson accepts the keys in any order, skips unknown ones and
 * rejects explicit nulls. It tracks in mask0 which fields arrived: a full set uses the primary
 * constructor, while a partial one uses the synthetic defaults constructor so that absent fields
 * get the data class defaults. toJson always writes all four keys.
 */
package br.com.pelretra.guardianrefactor.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [UserSettingsJsonAdapter] class responsible for adapting
 * the received json response into UserSettings object.
 */
public class UserSettingsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserSettings>() {
  private val options: JsonReader.Options = JsonReader.Options.of("emergency_number",
      "is_audio_and_video_encryption_enabled", "is_ivs_drawing_enabled",
      "noise_reduction_level")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "emergencyNumber")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isAudioAndVideoEncryptionEnabled")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "noiseReductionLevel")

  @Volatile
  private var constructorRef: Constructor<UserSettings>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("UserSettings").append(')')
    }

  override fun fromJson(reader: JsonReader): UserSettings {
    var emergencyNumber: String? = null
    // These placeholders matter only when the matching mask bit is cleared. When the bit is still
    // set, the constructor uses its own default instead, e.g. a missing is_ivs_drawing_enabled
    // yields true, not the false here.
    var isAudioAndVideoEncryptionEnabled: Boolean = false
    var isIvsDrawingEnabled: Boolean = false
    var noiseReductionLevel: Int = 0
    // Bits 0 to 3 stand for the four fields in option order, and each read clears its bit, e.g.
    // reading only noise_reduction_level gives -1 and 8.inv() = -9.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          emergencyNumber = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("emergencyNumber", "emergency_number", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          isAudioAndVideoEncryptionEnabled = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isAudioAndVideoEncryptionEnabled",
                  "is_audio_and_video_encryption_enabled", reader)
          mask0 = mask0 and (2.inv())
          }
        2 -> {
          isIvsDrawingEnabled = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isIvsDrawingEnabled", "is_ivs_drawing_enabled", reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          noiseReductionLevel = intAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("noiseReductionLevel", "noise_reduction_level", reader)
          mask0 = mask0 and (8.inv())
        }
      }
    }
    reader.endObject()
    // -16 is -1 with bits 0 to 3 cleared, meaning every key was present, so emergencyNumber is
    // known to be non-null here.
    if (mask0 == -16) {
      return UserSettings(
          emergencyNumber = emergencyNumber as String,
          isAudioAndVideoEncryptionEnabled = isAudioAndVideoEncryptionEnabled,
          isIvsDrawingEnabled = isIvsDrawingEnabled,
          noiseReductionLevel = noiseReductionLevel
      )
    }
    // The constructor is resolved once and then cached. Its extra Int parameter carries the mask,
    // and null is passed for the marker slot.
    val localConstructor: Constructor<UserSettings> = this.constructorRef ?:
        UserSettings::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        emergencyNumber,
        isAudioAndVideoEncryptionEnabled,
        isIvsDrawingEnabled,
        noiseReductionLevel,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: UserSettings?) {
    // A null value is rejected here instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("emergency_number")
    stringAdapter.toJson(writer, value.emergencyNumber)
    writer.name("is_audio_and_video_encryption_enabled")
    booleanAdapter.toJson(writer, value.isAudioAndVideoEncryptionEnabled)
    writer.name("is_ivs_drawing_enabled")
    booleanAdapter.toJson(writer, value.isIvsDrawingEnabled)
    writer.name("noise_reduction_level")
    intAdapter.toJson(writer, value.noiseReductionLevel)
    writer.endObject()
  }
}
