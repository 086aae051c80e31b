/*
 * Converts BookmarkChannel to and from a JSON object with three integer keys. fromJson collects
 * each key into a nullable local and builds the channel only after the object closes, failing if
 * any key is missing or null. toJson writes the same three keys in a fixed order and leaves
 * deviceId out.
 */
package br.com.pelretra.guardianrefactor.bookmark.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BookmarkChannelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BookmarkChannel>() {
  /**
   * The key order fixes the indexes selectName returns: 0 is videoId, 1 is channelId and 2 is
   * position.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("video_device_id", "camera",
      "position")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "videoId")

  override fun toString(): String = "GeneratedJsonAdapter(BookmarkChannel)"

  override fun fromJson(reader: JsonReader): BookmarkChannel {
    var videoId: Int? = null
    var channelId: Int? = null
    var position: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a key throws at once instead of being treated as absent.
        0 -> videoId = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("videoId", "video_device_id", reader)
        1 -> channelId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId",
            "camera", reader)
        2 -> position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
            "position", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that appears twice keeps its last value. A key never seen raises a missing-property
    // error here; for example, {"camera":1,"position":2} fails on video_device_id.
    return BookmarkChannel(
        videoId = videoId ?: throw Util.missingProperty("videoId", "video_device_id", reader),
        channelId = channelId ?: throw Util.missingProperty("channelId", "camera", reader),
        position = position ?: throw Util.missingProperty("position", "position", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BookmarkChannel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("video_device_id")
    intAdapter.toJson(writer, value_.videoId)
    writer.name("camera")
    intAdapter.toJson(writer, value_.channelId)
    writer.name("position")
    intAdapter.toJson(writer, value_.position)
    writer.endObject()
  }
}
