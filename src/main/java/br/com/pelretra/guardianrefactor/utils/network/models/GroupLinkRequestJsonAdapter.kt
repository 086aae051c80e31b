/*
 * Converts GroupLinkRequest objects to and from JSON objects with the keys "video_devices" and
 * "alarm_centrals", using one adapter for integer lists on both. A null list value fails at once
 * with unexpectedNull. A key that is missing leaves its mask bit set, so the cached synthetic
 * defaults constructor puts in an empty list. Writing always emits both keys in fixed order.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GroupLinkRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GroupLinkRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("video_devices",
      "alarm_centrals")

  /**
   * A single adapter serves both fields because both have the same List<Int> type.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "videoDeviceIds")

  @Volatile private var constructorRef: Constructor<GroupLinkRequest>? = null

  /**
   * 38 is the exact length of "GeneratedJsonAdapter(GroupLinkRequest)".
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("GroupLinkRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): GroupLinkRequest {
    var videoDeviceIds: List<Int>? = null
    var alarmDeviceIds: List<Int>? = null
    // Bit 0 tracks video_devices and bit 1 tracks alarm_centrals. A bit is cleared only after a
    // non-null list has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // video_devices
          videoDeviceIds = listOfIntAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("videoDeviceIds", "video_devices", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // alarm_centrals
          alarmDeviceIds = listOfIntAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("alarmDeviceIds", "alarm_centrals", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both bits were cleared, so both variables hold lists and the casts hold.
    // With only "video_devices" present the mask is 0xfffffffe, so bit 1 stays set and the null
    // alarmDeviceIds passed below is replaced by the default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GroupLinkRequest(
          videoDeviceIds = videoDeviceIds as List<Int>,
          alarmDeviceIds = alarmDeviceIds as List<Int>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<GroupLinkRequest> = this.constructorRef ?:
          GroupLinkRequest::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return localConstructor.newInstance(
          videoDeviceIds,
          alarmDeviceIds,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GroupLinkRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("video_devices")
    listOfIntAdapter.toJson(writer, value_.videoDeviceIds)
    writer.name("alarm_centrals")
    listOfIntAdapter.toJson(writer, value_.alarmDeviceIds)
    writer.endObject()
  }
}
