/*
 * Gson-mapped pair of access and refresh token strings, both null until filled from JSON.
 */
package br.com.pelretra.integrador.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Tokens {
    @SerializedName("access_token")
    @Expose
    var accessToken: String? = null

    @SerializedName("refresh_token")
    @Expose
    var refreshToken: String? = null
}
