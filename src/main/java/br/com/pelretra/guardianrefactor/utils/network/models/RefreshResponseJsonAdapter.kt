/*
 * Converts between RefreshResponse and a JSON object with three required string keys, sharing one
 * String adapter for all of them. Reading fills a nullable local per key and skips unknown keys.
 * An explicit null fails at once, while an absent key fails after the object ends. Writing emits
 * all three keys in a fixed order.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RefreshResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RefreshResponse>() {
    /**
     * selectName returns 0, 1 or 2 according to the position in this list, and the when branches
     * below depend on that, so reordering the names here requires reordering the branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("access_token", "refresh_token", "id_token")

    /**
     * One String adapter serves all three keys because they share the same type and carry no
     * qualifier annotations.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "accessToken")

    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("RefreshResponse").append(')') }

    override fun fromJson(reader: JsonReader): RefreshResponse =
        reader.run {
            var accessToken: String? = null
            var refreshToken: String? = null
            var idToken: String? = null
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    // A JSON null throws unexpectedNull right away, which keeps null and absence
                    // apart: null fails here, and absence fails after endObject.
                    0 ->
                        accessToken =
                            stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                                "accessToken",
                                "access_token",
                                this,
                            )
                    1 ->
                        refreshToken =
                            stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                                "refreshToken",
                                "refresh_token",
                                this,
                            )
                    2 ->
                        idToken =
                            stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                                "idToken",
                                "id_token",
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
            // Each property is checked on its own, so the error names the first absent key in
            // constructor order: accessToken, then refreshToken, then idToken.
            RefreshResponse(
                accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token", this),
                refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", this),
                idToken = idToken ?: throw Util.missingProperty("idToken", "id_token", this),
            )
        }

    override fun toJson(
        writer: JsonWriter,
        value_: RefreshResponse?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("access_token")
            stringAdapter.toJson(this, value_.accessToken)
            name("refresh_token")
            stringAdapter.toJson(this, value_.refreshToken)
            name("id_token")
            stringAdapter.toJson(this, value_.idToken)
            endObject()
        }
    }
}
