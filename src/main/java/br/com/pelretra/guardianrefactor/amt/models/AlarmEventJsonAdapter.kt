/*
 * Converts AlarmEvent to and from a three-key JSON object, reading "id" as an int and "name" and
 * "event_id" as strings. All three keys are required and non-null. fromJson collects them in
 * locals, skips unknown keys, and builds the event directly once the object closes. toJson writes
 * the same keys back in a fixed order.
 */
package br.com.pelretra.guardianrefactor.amt.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AlarmEventJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AlarmEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "event_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AlarmEvent").append(')') }

  /**
   * A key present with JSON null fails at once through unexpectedNull. A key missing entirely
   * fails only after endObject, through missingProperty. A repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): AlarmEvent {
    var id: Int? = null
    var name: String? = null
    var eventIdString: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          id = this.intAdapter.fromJson(reader)
          if (id == null) {
              throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          name = this.stringAdapter.fromJson(reader)
          if (name == null) {
              throw Util.unexpectedNull("name", "name", reader)
          }
        }
        2 -> {
          eventIdString = this.stringAdapter.fromJson(reader)
          if (eventIdString == null) {
              throw Util.unexpectedNull("eventIdString", "event_id", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AlarmEvent(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      name = name ?: throw Util.missingProperty("name", "name", reader),
      eventIdString = eventIdString ?: throw Util.missingProperty("eventIdString", "event_id",
          reader)
    )
  }

  /**
   * A null event is refused here rather than written as JSON null; wrap the adapter with
   * nullSafe() to allow it.
   */
  override fun toJson(writer: JsonWriter, value_: AlarmEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    this.intAdapter.toJson(writer, value_.id)
    writer.name("name")
    this.stringAdapter.toJson(writer, value_.name)
    writer.name("event_id")
    this.stringAdapter.toJson(writer, value_.eventIdString)
    writer.endObject()
  }
}
