/*
 * Gson model that reads the "error" field of an error body into message, which only this class can
 * set.
 */
package br.com.pelretra.integrador.utils.pokos

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiError{
    @SerializedName("error")
    @Expose
    var message: String? = null
        private set
}
