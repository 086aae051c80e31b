/*
 * Converts FirebaseIdRequest objects to and from JSON objects with the single key "firebase_id",
 * skipping any other key. Reading clears bit 0 of a mask when that key appears, and afterwards
 * either calls the constructor directly or calls the cached synthetic defaults constructor, which
 * fills in the default for the missing field. Writing always emits the key, even when the value is
 * null.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FirebaseIdRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<FirebaseIdRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("firebase_id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "firebaseId")

  @Volatile private var constructorRef: Constructor<FirebaseIdRequest>? = null

  /**
   * 39 is the exact length of "GeneratedJsonAdapter(FirebaseIdRequest)".
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("FirebaseIdRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): FirebaseIdRequest {
    var firebaseId: String? = null
    // Bit 0 tracks firebase_id. Reading the key clears it, even when the value is JSON null, which
    // turns -1 into 0xfffffffe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // firebase_id
          firebaseId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask still at -1 means the key was absent, so newInstance gets the mask with bit 0 set and
    // the constructor applies its default.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FirebaseIdRequest(
          firebaseId = firebaseId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<FirebaseIdRequest> = this.constructorRef ?:
          FirebaseIdRequest::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return localConstructor.newInstance(
          firebaseId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: FirebaseIdRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firebase_id")
    nullableStringAdapter.toJson(writer, value_.firebaseId)
    writer.endObject()
  }
}
