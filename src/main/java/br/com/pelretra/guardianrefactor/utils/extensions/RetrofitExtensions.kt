/*
 * Parses JSON from a Retrofit error body or an OkHttp response into the given class with a new
 * Gson instance, returning null when Gson rejects the JSON syntax.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import okhttp3.Response
import retrofit2.HttpException

fun <T> HttpException.parseErrorBody(type: Class<T>): T? {
    val body = try {
        Gson().fromJson(response()?.errorBody()?.string(), type)
    } catch (e: JsonSyntaxException) {
        null
    }
    return body
}

@Throws(IOException::class)
fun <T> Response.parseBody(type: Class<T>): T? {
    val body = try {
        // peekBody copies the content without consuming it, so the body stays readable afterwards.
        Gson().fromJson(peekBody(Long.MAX_VALUE).string(), type)
    } catch (e: JsonSyntaxException) {
        null
    }
    return body
}
