/*
 * Converts between a LogoutRequest and a JSON object holding a single "mobile_id" string, using
 * Moshi's streaming reader and writer. Reading rejects a null value or a missing key, and writing
 * always emits that one key.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LogoutRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LogoutRequest>() {
    /**
     * selectName returns 0 when the name read matches "mobile_id" and -1 for any other name, which
     * the when branches below rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mobile_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "mobileId")

    override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("LogoutRequest").append(')') }

    override fun fromJson(reader: JsonReader): LogoutRequest =
        reader.run {
            var mobileId: String? = null
            beginObject()
            while (hasNext()) {
                // A duplicated "mobile_id" key simply overwrites the earlier value, so the last
                // one in the object wins.
                when (selectName(options)) {
                    0 ->
                        mobileId =
                            stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                                "mobileId",
                                "mobile_id",
                                this,
                            )
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // mobileId is still null only when the key never appeared, and then a missing-property
            // error is raised that names both the Kotlin and the JSON name.
            LogoutRequest(
                mobileId = mobileId ?: throw Util.missingProperty("mobileId", "mobile_id", this),
            )
        }

    override fun toJson(
        writer: JsonWriter,
        value_: LogoutRequest?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("mobile_id")
            stringAdapter.toJson(this, value_.mobileId)
            endObject()
        }
    }
}
