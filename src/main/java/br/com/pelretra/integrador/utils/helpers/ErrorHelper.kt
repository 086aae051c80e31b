/*
 * Turns errors from network calls into something to show the user. parseError pulls the message
 * field out of the JSON body of a Retrofit HTTP error. parseConnectionError maps an error to a
 * string resource id, using the HTTP status or a failed connection.
 */
package br.com.pelretra.integrador.utils.helpers

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.utils.pokos.ApiError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.ConnectException
import retrofit2.HttpException

/**
 * Manipula as possíveis mensagens de erro
 * redirecionadas pela API
 */
object ErrorHelper {

    /**
     * Gson type token for ApiError, built once when the object is first used and shared by every
     * parse.
     */
    private val baseType = object : TypeToken<ApiError>() {}.type

    @Throws(IOException::class)
    fun parseError(error: Throwable): String? {
        if (error is HttpException) {
            val body = error.response()?.errorBody()
            // Without a response or an error body this returns null. The body is read as text
            // here, and an OkHttp body can only be read once.
            val errorObj = body?.string() ?: return null

            return parseErrorMessage(errorObj)
        }
        return null
    }

    private fun parseErrorMessage(error: String): String? {
        val gson = Gson()
        // Malformed JSON, or a result that does not cast to ApiError, is caught by runCatching and
        // becomes null instead of an exception.
        val apiError = runCatching { gson.fromJson<Any>(error, baseType) as ApiError }.getOrNull()
        return apiError?.message
    }

    fun parseConnectionError(error: Throwable): Int {
        return when {
            error is HttpException -> {
                // The status is matched as text inside the exception message. For example, "HTTP
                // 503 Service Unavailable" passes the 401 and 409 checks and then matches the 5xx
                // pattern.
                val code = error.localizedMessage ?: return R.string.default_error_message

                when {
                    code.contains("401") -> {
                        R.string.unauthorized_error_message
                    }
                    code.contains("409") -> {
                        R.string.unavailable_email_error_message
                    }
                    // Any 5 followed by two digits anywhere in the message matches, covering 500
                    // through 599.
                    code.matches(".*5[0-9][0-9].*".toRegex()) -> {
                        R.string.cant_connect_with_server
                    }
                    else -> {
                        R.string.default_error_message
                    }
                }
            }
            error is ConnectException -> {
                R.string.cant_connect_with_server
            }
            else -> {
                R.string.default_error_message
            }
        }
    }
}
