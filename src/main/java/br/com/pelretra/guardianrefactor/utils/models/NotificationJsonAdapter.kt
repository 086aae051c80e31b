/*
 * Converts Notification to and from a JSON object with seven keys, any of which may be null.
 * fromJson reads each known key through a shared string adapter or an Int adapter and clears that
 * key's bit in mask0. It builds the result with the plain constructor when all seven keys
 * appeared, and otherwise with a cached reflected constructor that fills the missing ones from
 * defaults. toJson writes all seven keys in options order.
 */
package br.com.pelretra.guardianrefactor.utils.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Notification>() {
    /**
     * Index order here fixes both the when branches and the mask bits, from 0x1 for title up to
     * 0x40 for android_channel_id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "body",
        "code", "mobile_name", "mobile_model", "sound", "android_channel_id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "title")

    /**
     * The boxed Int type lets a JSON null become a null code instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "code")

    @Volatile
    private var constructorRef: Constructor<Notification>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Notification)"

    override fun fromJson(reader: JsonReader): Notification? {
        var title: String? = null
        var _body: String? = null
        var code: Int? = null
        var mobileName: String? = null
        var mobileModel: String? = null
        var sound: String? = null
        var androidChannelId: String? = null
        // A key present with a null value still clears its bit, so the property is set to null
        // explicitly instead of taking its default; because Notification declares null as every
        // default, both give the same value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra payload
                    // fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    _body = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    mobileName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    mobileModel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    sound = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    androidChannelId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // All seven properties were read: call the primary constructor directly
        return if (mask0 == 0xffffff80.toInt()) {
            Notification(
                title = title,
                body = _body,
                code = code,
                mobileName = mobileName,
                mobileModel = mobileModel,
                sound = sound,
                androidChannelId = androidChannelId
            )
        } else {
            // Reached when any key was absent; e.g. JSON with only title and body leaves mask0 =
            // 0xfffffffc, so bits 0x4 through 0x40 make the constructor use defaults for the other
            // five. The signature is the seven properties, then the Int mask, then the marker
            // passed as null.
            val localConstructor: Constructor<Notification> =
                this.constructorRef ?: Notification::class.java.getDeclaredConstructor(String::
                class.java, String::class.java, Int::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                title,
                _body,
                code,
                mobileName,
                mobileModel,
                sound,
                androidChannelId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Notification?) {
        // A null Notification is rejected here instead of being written as a JSON null; for
        // non-null values every key is written, even when its value is null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value_.body)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.name("mobile_name")
        nullableStringAdapter.toJson(writer, value_.mobileName)
        writer.name("mobile_model")
        nullableStringAdapter.toJson(writer, value_.mobileModel)
        writer.name("sound")
        nullableStringAdapter.toJson(writer, value_.sound)
        writer.name("android_channel_id")
        nullableStringAdapter.toJson(writer, value_.androidChannelId)
        writer.endObject()
    }
}
