/*
 * Converts LogoutData to and from a JSON object with the keys token_expired, account_deleted,
 * another_login, mobile_name and mobile_model. fromJson matches each key against options and reads
 * its value with one of two delegate adapters. It then clears that key's bit in a mask, and the
 * mask decides between the plain constructor and a reflected default-arguments constructor cached
 * in constructorRef. toJson writes the same five keys in the same order.
 */
package br.com.pelretra.guardianrefactor.utils.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LogoutDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LogoutData>() {
    /**
     * selectName returns a key's index in this list, so the when branches in fromJson and the mask
     * bits (index 0 → 0x1 … index 4 → 0x10) depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token_expired",
        "account_deleted", "another_login", "mobile_name", "mobile_model")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "tokenExpired")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "mobileName")

    /**
     * Found by reflection on first use and then reused; concurrent callers may each look it up,
     * and each stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<LogoutData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LogoutData)"

    override fun fromJson(reader: JsonReader): LogoutData? {
        // These false values are placeholders: a missing key leaves its mask bit set, and the
        // default-arguments constructor then ignores the passed value and uses the property's
        // default.
        var tokenExpired: Boolean? = false
        var accountDeleted: Boolean? = false
        var anotherLogin: Boolean? = false
        var mobileName: String? = null
        var mobileModel: String? = null
        // Starts with every bit set, and each key read clears its bit, so a repeated key only
        // overwrites the value; e.g. only token_expired and mobile_name present gives 0xffffffff
        // and not 0x9 = 0xfffffff6.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any of the three booleans throws instead of falling back to
                    // a default.
                    tokenExpired = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("tokenExpired", "token_expired", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    accountDeleted = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("accountDeleted", "account_deleted", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    anotherLogin = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("anotherLogin", "another_login", reader)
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
            }
        }
        reader.endObject()
        // All five properties were read: call the primary constructor directly
        return if (mask0 == 0xffffffe0.toInt()) {
            LogoutData(
                tokenExpired = tokenExpired!!,
                accountDeleted = accountDeleted!!,
                anotherLogin = anotherLogin!!,
                mobileName = mobileName,
                mobileModel = mobileModel
            )
        } else {
            // Kotlin's default-arguments constructor takes the five properties, the Int mask and a
            // marker argument passed as null; bits still set in mask0 select which defaults to
            // use.
            val localConstructor: Constructor<LogoutData> = this.constructorRef ?:
            LogoutData::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                tokenExpired,
                accountDeleted,
                anotherLogin,
                mobileName,
                mobileModel,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LogoutData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are written on every call, and the string properties go to
        // nullableStringAdapter even when null.
        writer.beginObject()
        writer.name("token_expired")
        booleanAdapter.toJson(writer, value_.tokenExpired)
        writer.name("account_deleted")
        booleanAdapter.toJson(writer, value_.accountDeleted)
        writer.name("another_login")
        booleanAdapter.toJson(writer, value_.anotherLogin)
        writer.name("mobile_name")
        nullableStringAdapter.toJson(writer, value_.mobileName)
        writer.name("mobile_model")
        nullableStringAdapter.toJson(writer, value_.mobileModel)
        writer.endObject()
    }
}
