/*
 * Gson model pairing a User with its Tokens from a login response body; either stays null when
 * missing from the JSON.
 */
package br.com.pelretra.integrador.utils.apis.responses

import br.com.pelretra.integrador.model.Tokens
import br.com.pelretra.integrador.model.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResponse {
    @SerializedName("user")
    @Expose
    var user: User? = null

    @SerializedName("tokens")
    @Expose
    var tokens: Tokens? = null
}
