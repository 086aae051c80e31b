/*
 * Moshi adapter that converts Connections to and from a JSON object with the keys is_ddns_enabled,
 * is_cloud_enabled and is_ip_enabled. fromJson reads the keys in any order, skips unknown ones and
 * rejects null values. It records in a bitmask which keys it saw, and that mask decides between
 * the plain constructor and a reflective call to the default-argument constructor, whose lookup is
 * cached in constructorRef. toJson always writes all three keys in that fixed order.
 */
package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConnectionsJsonAdapter(moshi: Moshi) : JsonAdapter<Connections>() {
    /**
     * The index order here matches the 0, 1 and 2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_ddns_enabled", "is_cloud_enabled",
            "is_ip_enabled")

    /**
     * One primitive boolean adapter serves all three fields; it yields null for a JSON null, which
     * fromJson turns into an error.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isDdnsEnabled")

    @Volatile
    private var constructorRef: Constructor<Connections>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Connections)"

    override fun fromJson(reader: JsonReader): Connections {
        var isDdnsEnabled: Boolean = false
        var isCloudEnabled: Boolean = false
        var isIpEnabled: Boolean = false
        // Starts with every bit set; bits 0 to 2 are cleared as their keys are read, so any bit
        // still set marks a missing key.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    isDdnsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDdnsEnabled",
                            "is_ddns_enabled", reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    isCloudEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCloudEnabled",
                            "is_cloud_enabled", reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    isIpEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isIpEnabled",
                            "is_ip_enabled", reader)
                    mask = mask and 0x00000004.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 means all three fields were present in the JSON
        return if (mask == -8) {
            Connections(isDdnsEnabled, isCloudEnabled, isIpEnabled)
        } else {
            // Example: if only is_ddns_enabled is present, the mask is -2, so bits 1 and 2 stay
            // set and the default-argument constructor takes isCloudEnabled and isIpEnabled from
            // its defaults; the trailing null fills the marker parameter.
            val localConstructor: Constructor<Connections>? = this.constructorRef ?:
                    Connections::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            localConstructor!!.newInstance(isDdnsEnabled, isCloudEnabled, isIpEnabled, mask,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Connections?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_ddns_enabled")
        booleanAdapter.toJson(writer, value_.isDdnsEnabled)
        writer.name("is_cloud_enabled")
        booleanAdapter.toJson(writer, value_.isCloudEnabled)
        writer.name("is_ip_enabled")
        booleanAdapter.toJson(writer, value_.isIpEnabled)
        writer.endObject()
    }
}
