/*
 * Converts VideoDeviceRule to and from a JSON object with int fields id and camera, matching names
 * through a prebuilt options table and passing each value to a shared Int adapter. Reading throws
 * on null values and missing keys and skips unknown keys; writing throws on a null rule.
 */
package br.com.pelretra.guardianrefactor.association.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoDeviceRuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoDeviceRule>() {
  /**
   * selectName returns 0 for id, 1 for camera, or -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "camera")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

  public override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(VideoDeviceRule)") }

  public override fun fromJson(reader: JsonReader): VideoDeviceRule {
    var id: Int? = null
    var cameraId: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> cameraId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraId",
            "camera", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the last value wins; if a key never appears, missingProperty throws
    // here.
    return VideoDeviceRule(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      cameraId = cameraId ?: throw Util.missingProperty("cameraId", "camera", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: VideoDeviceRule?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("camera")
    intAdapter.toJson(writer, value_.cameraId)
    writer.endObject()
  }
}
