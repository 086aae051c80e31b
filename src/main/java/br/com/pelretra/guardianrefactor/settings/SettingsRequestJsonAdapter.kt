/*
 * Reads and writes SettingsRequest as a JSON object with the keys client_id and data, handing each
 * value to an adapter obtained from the Moshi instance. fromJson records in a bit mask whether the
 * defaulted field was present. When it was, fromJson calls the primary constructor; otherwise it
 * calls the synthetic defaults constructor, which is found by reflection once and cached in
 * constructorRef. toJson writes both keys in a fixed order.
 */
package br.com.pelretra.guardianrefactor.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [SettingsRequestJsonAdapter] class responsible for adapting
 * the received json response into SettingsRequest object.
 */
public class SettingsRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SettingsRequest>() {
  /**
   * Option indices 0 and 1 match the when branches in fromJson, and an unknown key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("client_id", "data")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "mobileId")

  private val userSettingsAdapter: JsonAdapter<UserSettings> =
      moshi.adapter(UserSettings::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<SettingsRequest>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SettingsRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): SettingsRequest {
    var mobileId: String? = null
    var data: UserSettings? = null
    // Bit 0 set means client_id was absent. Reading the key clears that bit, so a present
    // client_id gives -1 and 1.inv() = -2.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          mobileId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        // data has no default, so it is not tracked in the mask, and an explicit null or a missing
        // key both throw.
        1 -> data = userSettingsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
      }
    }
    reader.endObject()
    if (mask0 == -2) {
      return SettingsRequest(
          mobileId = mobileId,
          data = data ?: throw Util.missingProperty("data_", "data", reader)
      )
    }
    val localConstructor: Constructor<SettingsRequest> = this.constructorRef ?: SettingsRequest::class.java.getDeclaredConstructor(String::class.java, UserSettings::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        mobileId,
        data ?: throw Util.missingProperty("data_", "data", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: SettingsRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("client_id")
    nullableStringAdapter.toJson(writer, value.mobileId)
    writer.name("data")
    userSettingsAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
