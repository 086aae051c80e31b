/*
 * Converts LoggedRequest to and from JSON with Moshi. fromJson reads each known key into a local
 * and keeps a bit mask of which defaulted properties appeared. It then builds the object with the
 * plain constructor, or, when a default is still needed, with a constructor found by reflection
 * and cached in constructorRef. toJson writes all four properties in a fixed order and refuses a
 * null value.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LoggedRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoggedRequest>() {
  /**
   * selectName returns the index of the key in this list, so 0 to 3 match the when branches below,
   * and a key not listed yields -1.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("mobile_id", "firebase_id", "mobile_name", "mobile_model")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mobileId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mobileName")

  /**
   * Filled by the first read that needs defaults and reused after that; volatile so that a value
   * cached by one thread is seen by the others.
   */
  @Volatile
  private var constructorRef: Constructor<LoggedRequest>? = null

  /**
   * The capacity of 35 is the exact length of GeneratedJsonAdapter(LoggedRequest).
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LoggedRequest").append(')')
  }

  /**
   * Função que de-serializa para objeto de uma chamada JSON
   */
  override fun fromJson(reader: JsonReader): LoggedRequest = reader.run {
      var mobileId: String? = null
      var firebaseId: String? = null
      var mobileName: String? = null
      var mobileModel: String? = null
      // All bits start set, which means every defaulted parameter still takes its default; bit 0
      // stands for mobileId and bit 1 for firebaseId, matching their constructor positions.
      var mask0 = -1
      beginObject()

      while (hasNext()) {
          when (selectName(options)) {
              0 -> {
                  // Nullable property with a default: record in the mask that it was present
                  mobileId = nullableStringAdapter.fromJson(this)

                  mask0 = mask0 and 0xfffffffe.toInt()
              }
              1 -> {
                  // Nullable property with a default: record in the mask that it was present
                  firebaseId = nullableStringAdapter.fromJson(this)
                  mask0 = mask0 and 0xfffffffd.toInt()
              }
              // A JSON null throws at once, while an absent key is only caught after endObject by
              // missingProperty; a repeated key keeps its last value.
              2 -> mobileName = stringAdapter.fromJson(this)
                      ?: throw Util.unexpectedNull("mobileName", "mobile_name", this)
              3 -> mobileModel = stringAdapter.fromJson(this)
                      ?: throw Util.unexpectedNull("mobileModel", "mobile_model", this)
              -1 -> {
                  // Unknown name, skip it.
                  skipName()
                  skipValue()
              }
          }
      }
      endObject()
      // When both optional keys are seen, bits 0 and 1 are cleared, giving 0xfffffffc; when only
      // mobile_id came, the mask is 0xfffffffe and the else branch lets firebaseId take its
      // default.
      if (mask0 == 0xfffffffc.toInt()) {
          // All parameters with defaults are set, invoke the constructor directly
          LoggedRequest(
              mobileId = mobileId,
              firebaseId = firebaseId,
              mobileName = mobileName ?: throw Util.missingProperty("mobileName", "mobile_name", this),
              mobileModel = mobileModel ?: throw Util.missingProperty("mobileModel", "mobile_model", this)
          )
      } else {
          // Reflectively invoke the synthetic defaults constructor
          @Suppress("UNCHECKED_CAST")
          val localConstructor = this@LoggedRequestJsonAdapter.constructorRef
              ?: LoggedRequest::class.java.getDeclaredConstructor(String::class.java,
                      String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                      Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@LoggedRequestJsonAdapter.constructorRef = it }
          // Arguments are the four values, the mask whose set bits select defaults, and a null
          // marker; a missing required property still throws before the call.
          localConstructor.newInstance(
              mobileId,
              firebaseId,
              mobileName ?: throw Util.missingProperty("mobileName", "mobile_name", this),
              mobileModel ?: throw Util.missingProperty("mobileModel", "mobile_model", this),
              mask0,
              /* DefaultConstructorMarker */ null
          )
      }
  }


  /**
   * Função que serializa para JSON
   */
  override fun toJson(writer: JsonWriter, value: LoggedRequest?): Unit = writer.run {
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }

      // Keys are always written in this order, whatever order they were read in.
      beginObject()
      name("mobile_id")
      nullableStringAdapter.toJson(this, value.mobileId)
      name("firebase_id")
      nullableStringAdapter.toJson(this, value.firebaseId)
      name("mobile_name")
      stringAdapter.toJson(this, value.mobileName)
      name("mobile_model")
      stringAdapter.toJson(this, value.mobileModel)
      endObject()
  }
}
