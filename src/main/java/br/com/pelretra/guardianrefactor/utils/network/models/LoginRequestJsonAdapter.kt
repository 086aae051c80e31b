/*
 * Converts LoginRequest to and from JSON with Moshi. fromJson reads the keys in any order into
 * locals and tracks in a one-bit mask whether firebase_id appeared. It then builds the object with
 * the plain constructor or with a reflective constructor cached in constructorRef, which applies
 * the default for firebaseId. toJson writes the four keys in the same order as the options list
 * and rejects null input.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
    /**
     * The index of each key here equals its parameter position in the LoginRequest constructor, so
     * option 0 and mask bit 0 both refer to firebaseId.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("firebase_id", "mobile_id", "mobile_model", "mobile_name")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "firebaseId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "mobileId")

    /**
     * Looked up at most once per thread race and then reused; volatile so that a constructor
     * stored by one thread is visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<LoginRequest>? = null

    /**
     * The capacity of 34 is the exact length of GeneratedJsonAdapter(LoginRequest).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LoginRequest").append(')')
    }

    /**
     * Função que de-serializa para objeto de uma chamada JSON
     */
    override fun fromJson(reader: JsonReader): LoginRequest = reader.run {
        var firebaseId: String? = null
        var mobileId: String? = null
        var mobileModel: String? = null
        var mobileName: String? = null
        // Only bit 0 matters, since firebaseId is the one parameter with a default; it stays set
        // until firebase_id is read.
        var mask0 = -1
        beginObject()

        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    // Nullable property with a default: record in the mask that it was present
                    firebaseId = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // A JSON null for a required key fails here with unexpectedNull, while a key that
                // never appears fails later with missingProperty; duplicates keep the last value.
                1 -> mobileId = stringAdapter.fromJson(this)
                        ?: throw Util.unexpectedNull("mobileId", "mobile_id", this)
                2 -> mobileModel = stringAdapter.fromJson(this)
                        ?: throw Util.unexpectedNull("mobileModel", "mobile_model", this)
                3 -> mobileName = stringAdapter.fromJson(this)
                        ?: throw Util.unexpectedNull("mobileName", "mobile_name", this)
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // Reading firebase_id, even as a JSON null, turns -1 into 0xfffffffe, so the plain
        // constructor is used; without that key the mask stays -1 and the else branch applies the
        // default.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            LoginRequest(
                firebaseId = firebaseId,
                mobileId = mobileId ?: throw Util.missingProperty("mobileId", "mobile_id", this),
                mobileModel = mobileModel ?: throw Util.missingProperty("mobileModel", "mobile_model", this),
                mobileName = mobileName ?: throw Util.missingProperty("mobileName", "mobile_name", this)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this@LoginRequestJsonAdapter.constructorRef
                ?: LoginRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@LoginRequestJsonAdapter.constructorRef = it }
            // The cached constructor takes the four strings, the int mask and a marker passed as
            // null; required values are checked before the call, so a missing one throws instead
            // of reaching the constructor.
            localConstructor.newInstance(
                firebaseId,
                mobileId ?: throw Util.missingProperty("mobileId", "mobile_id", this),
                mobileModel ?: throw Util.missingProperty("mobileModel", "mobile_model", this),
                mobileName ?: throw Util.missingProperty("mobileName", "mobile_name", this),
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }


    /**
     * Função que serializa para JSON
     */
    override fun toJson(writer: JsonWriter, value: LoginRequest?): Unit = writer.run {
        // Null input is refused here; only a .nullSafe() wrapper lets a null value be written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        beginObject()
        name("firebase_id")
        nullableStringAdapter.toJson(this, value.firebaseId)
        name("mobile_id")
        stringAdapter.toJson(this, value.mobileId)
        name("mobile_model")
        stringAdapter.toJson(this, value.mobileModel)
        name("mobile_name")
        stringAdapter.toJson(this, value.mobileName)
        endObject()
    }
}
