/*
 * Reads and writes Bookmark JSON with the keys id, name and cameras, passing the cameras list to a
 * BookmarkChannel list adapter. Because id has a Kotlin default, fromJson uses a bit mask to track
 * whether id was present. If it was, fromJson calls the normal constructor; otherwise it
 * reflectively calls the synthetic default-argument constructor with the mask, so Kotlin fills in
 * id. That constructor is looked up once and then cached.
 */
package br.com.pelretra.guardianrefactor.bookmark.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BookmarkJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Bookmark>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "cameras")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val listOfBookmarkChannelAdapter: JsonAdapter<List<BookmarkChannel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BookmarkChannel::class.java),
      emptySet(), "channels")

  override fun toString(): String = "GeneratedJsonAdapter(Bookmark)"

  /**
   * Volatile makes the lazily cached constructor visible across threads; concurrent first calls
   * may each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<Bookmark>? = null

  override fun fromJson(reader: JsonReader): Bookmark {
    // The 0 is only a placeholder; when id is absent, the constructor's default of -1 applies
    // instead.
    var id: Int? = 0
    var name: String? = null
    var channels: List<BookmarkChannel>? = null
    // All bits set means every defaultable parameter is still unfilled; bit 0 stands for id.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
          // Clearing bit 0 records that id came from the JSON.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> channels = listOfBookmarkChannelAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("channels", "cameras", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With "id":5 present, mask0 is 0x1.inv() (-2) and the direct call runs; without id, mask0
    // stays -1 and id becomes -1.
    if (mask0 == 0x1.inv()) {
      return Bookmark(
          id = id!!,
          name = name ?: throw Util.missingProperty("name", "name", reader),
          channels = channels ?: throw Util.missingProperty("channels", "cameras", reader)
      )
    } else {
      val localConstructor = this.constructorRef ?:
          Bookmark::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id,
          name ?: throw Util.missingProperty("name", "name", reader),
          channels ?: throw Util.missingProperty("channels", "cameras", reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Bookmark?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("cameras")
    listOfBookmarkChannelAdapter.toJson(writer, value_.channels)
    writer.endObject()
  }
}
