/*
 * Converts JSON date strings to Date and back, treating every timestamp as UTC. Reading tries a
 * millisecond-precision pattern and then a minute-precision one, while writing always uses the
 * millisecond pattern. Both SimpleDateFormat instances are shared per adapter and are not
 * thread-safe, so parsing and formatting both lock on the adapter itself.
 */
package br.com.pelretra.guardianrefactor.utils.network.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MoshiDateAdapter : JsonAdapter<Date>() {

    private val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    private val utcFormatAlt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    @FromJson
    override fun fromJson(reader: JsonReader): Date? {
        return try {
            // Any exception here, including a token that is not a string, ends as a null Date
            // rather than a failed read.
            parseDateString(reader.nextString())
        } catch (e: Exception) {
            null
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: Date?) {
        // Takes the same monitor as the @Synchronized parseDateString, so a format never overlaps
        // a parse on the shared formatter.
        value?.let { writer.value(synchronized(this) { utcFormat.format(it) }) }
    }

    // Tries the full millisecond format first, then falls back to minute precision
    @Synchronized
    private fun parseDateString(string: String): Date? {
        return try {
            utcFormat.parse(string)
        } catch (e: Exception) {
            try {
                // Example: "2021-03-04T10:15" fails the first pattern, then parses here as 10:15
                // UTC with zero seconds.
                utcFormatAlt.parse(string)
            } catch (e: Exception) {
                null
            }
        }
    }
}
