/*
 * Reads and writes PaginatedResponse<T> as a JSON object, handing the item list to an adapter
 * built for a List of the single type argument. Reading records in a bit mask which of the four
 * keys appeared. If all four appeared, the public constructor is called. Otherwise a reflective
 * constructor that also takes the mask fills the absent properties with their Kotlin defaults.
 * That constructor is looked up once and cached in a volatile field, and writing always emits all
 * four keys, nulls included.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class PaginatedResponseJsonAdapter<T : kotlin.Any>(
    moshi: Moshi,
    types: Array<Type>,
) : JsonAdapter<PaginatedResponse<T>>() {
    init {
        // Moshi passes in the type arguments of the requested type, and with exactly one of them,
        // types[0] is T, which the list adapter below uses.
        require(types.size == 1) { "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}" }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("count", "next", "previous", "results")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "count")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "next")

    private val nullableListOfTNullableAnyAdapter: JsonAdapter<List<T?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "results")

    override fun toString(): String = buildString(39) { append("GeneratedJsonAdapter(").append("PaginatedResponse").append(')') }

    override fun fromJson(reader: JsonReader): PaginatedResponse<T> {
        return reader.run {
            var count: Int? = null
            var next: String? = null
            var previous: String? = null
            var results: List<T?>? = null
            // All 32 bits start set, and each key read clears its own bit (count 0x1, next 0x2,
            // previous 0x4, results 0x8). A clear bit means the value came from JSON, even when
            // that value was null.
            var mask0 = -1
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> {
                        count = nullableIntAdapter.fromJson(this)
                        mask0 = mask0 and 0x1.inv()
                    }
                    1 -> {
                        next = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and 0x2.inv()
                    }
                    2 -> {
                        previous = nullableStringAdapter.fromJson(this)
                        mask0 = mask0 and 0x4.inv()
                    }
                    3 -> {
                        results = nullableListOfTNullableAnyAdapter.fromJson(this)
                        mask0 = mask0 and 0x8.inv()
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // 0xfffffff0 means the low four bits are all clear, so every key was present. For
            // example, a body with only count and results leaves mask0 at 0xfffffff6, so the
            // reflective path runs and next and previous take their defaults.
            if (mask0 == 0xfffffff0.toInt()) {
                // All parameters with defaults are set, invoke the constructor directly
                @Suppress("UNCHECKED_CAST")
                return PaginatedResponse<T>(
                    count = count,
                    next = next,
                    previous = previous,
                    results = results as List<T>?,
                )
            } else {
                // Reflectively invoke the synthetic defaults constructor
                @Suppress("UNCHECKED_CAST")
                val localConstructor: Constructor<PaginatedResponse<T>> = this@PaginatedResponseJsonAdapter.constructorRef ?:
                    (PaginatedResponse::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<PaginatedResponse<T>>).also { this@PaginatedResponseJsonAdapter.constructorRef = it }
                // The defaults constructor takes the four values, then the mask telling it which
                // parameters to replace with defaults, then a null marker argument.
                return localConstructor.newInstance(
                    count,
                    next,
                    previous,
                    results,
                    mask0,
                    null,
                )
            }
        }
    }

    /**
     * Marked volatile so a constructor cached by one thread is visible to the others; a race only
     * repeats the lookup and stores an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<PaginatedResponse<T>>? = null

    override fun toJson(
        writer: JsonWriter,
        value_: PaginatedResponse<T>?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("count")
            nullableIntAdapter.toJson(this, value_.count)
            name("next")
            nullableStringAdapter.toJson(this, value_.next)
            name("previous")
            nullableStringAdapter.toJson(this, value_.previous)
            name("results")
            nullableListOfTNullableAnyAdapter.toJson(this, value_.results)
            endObject()
        }
    }
}
