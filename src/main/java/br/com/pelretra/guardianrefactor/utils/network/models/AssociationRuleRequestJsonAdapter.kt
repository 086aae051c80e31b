/*
 * Converts AssociationRuleRequest to and from a JSON object, handing each field to a Moshi adapter
 * fetched once in the constructor. fromJson walks the keys through the options table and uses a
 * bit mask to record which defaulted parameters were supplied. It then builds the object either
 * with the plain constructor or with Kotlin's synthetic default-argument constructor, which it
 * finds by reflection and caches in constructorRef. toJson writes all four keys in a fixed order.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.association.models.VideoDeviceRule

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class AssociationRuleRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AssociationRuleRequest>() {
    /**
     * selectName returns indexes in this order, so the when branches 0 to 3 must stay aligned with
     * it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "friendly_name", "video_device", "alarm_central")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "friendlyName")
    private val nullableVideoDeviceRuleAdapter: JsonAdapter<VideoDeviceRule?> = moshi.adapter(VideoDeviceRule::class.java, emptySet(), "videoDevice")
    private val nullableAlarmDeviceRuleAdapter: JsonAdapter<AlarmDeviceRule?> = moshi.adapter(AlarmDeviceRule::class.java, emptySet(), "alarmDevice")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("AssociationRuleRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): AssociationRuleRequest {
        var id: Int? = null
        // Starts with every bit set; bits 1 to 3 stand for friendlyName, videoDevice and
        // alarmDevice, and each is cleared when its key is seen.
        var mask0 = -1
        var friendlyName: String? = null
        var videoDevice: VideoDeviceRule? = null
        var alarmDevice: AlarmDeviceRule? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null id fails here, while an absent id fails only after the loop.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    friendlyName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    videoDevice = nullableVideoDeviceRuleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    alarmDevice = nullableAlarmDeviceRuleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When all three optional keys were seen, -1 with bits 1 to 3 cleared is 0xFFFFFFF1, so
        // every argument is known and the plain constructor is enough.
        if (mask0 == 0xfffffff1.toInt()) {
            return AssociationRuleRequest(id ?: throw Util.missingProperty("id", "id", reader), friendlyName, videoDevice, alarmDevice)
        }
        // Otherwise the synthetic constructor takes the mask and a marker, and each set bit makes
        // it use that parameter's declared default; for example, only id and friendly_name give
        // 0xFFFFFFFD.
        val localConstructor: Constructor<AssociationRuleRequest> = this.constructorRef ?:
        AssociationRuleRequest::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType!!,
            String::class.java,
            VideoDeviceRule::class.java,
            AlarmDeviceRule::class.java,
            Int::class.javaPrimitiveType!!,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            friendlyName,
            videoDevice,
            alarmDevice,
            mask0,
            null
        )
    }

    /**
     * Null fields are written or dropped according to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: AssociationRuleRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("friendly_name")
        nullableStringAdapter.toJson(writer, value_.friendlyName)
        writer.name("video_device")
        nullableVideoDeviceRuleAdapter.toJson(writer, value_.videoDevice)
        writer.name("alarm_central")
        nullableAlarmDeviceRuleAdapter.toJson(writer, value_.alarmDevice)
        writer.endObject()
    }

    /**
     * Volatile so that a lookup done on one thread is seen by others; concurrent first calls may
     * each perform the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AssociationRuleRequest>? = null
}
