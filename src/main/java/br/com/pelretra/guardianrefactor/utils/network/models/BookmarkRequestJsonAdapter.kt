/*
 * Converts BookmarkRequest objects to and from JSON objects whose keys are "id", "name" and
 * "cameras", with "cameras" holding the channels property. Reading matches each key to its index
 * in the options and passes the value to the int, string or list adapter obtained from Moshi. A
 * bit mask records which of the defaulted parameters were present, and after the object closes it
 * decides between the plain constructor and the cached synthetic defaults constructor. Writing
 * always emits all three keys in this fixed order.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import br.com.pelretra.guardianrefactor.bookmark.models.BookmarkChannel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BookmarkRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BookmarkRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "cameras")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableListOfBookmarkChannelAdapter: JsonAdapter<List<BookmarkChannel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BookmarkChannel::class.java),
      emptySet(), "channels")

  @Volatile private var constructorRef: Constructor<BookmarkRequest>? = null

  /**
   * 37 is the exact length of "GeneratedJsonAdapter(BookmarkRequest)".
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("BookmarkRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): BookmarkRequest {
    var id: Int? = null
    var name: String? = null
    var channels: List<BookmarkChannel>? = null
    // Every bit starts set. Bit 1 is cleared when "name" is read and bit 2 when "cameras" is read,
    // even if the value is JSON null, so an explicit null is kept while an absent key falls back
    // to the constructor default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          // name
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // channels
          channels = nullableListOfBookmarkChannelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With both keys read the mask is -1 & 0xfffffffd & 0xfffffffb = 0xfffffff9. With only "name"
    // read it is 0xfffffffd, so the reflective branch runs and channels takes its default.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BookmarkRequest(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name,
          channels = channels
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<BookmarkRequest> = this.constructorRef ?:
          BookmarkRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name,
          channels,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BookmarkRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("cameras")
    nullableListOfBookmarkChannelAdapter.toJson(writer, value_.channels)
    writer.endObject()
  }
}
