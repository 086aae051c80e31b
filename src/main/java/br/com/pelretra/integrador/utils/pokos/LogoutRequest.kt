/*
 * Carries four required non-null strings, which Gson writes under snake_case keys such as
 * firebase_id and refresh_token.
 */
package br.com.pelretra.integrador.utils.pokos

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LogoutRequest(
    @Expose
    @SerializedName("email")
    val email: String,
    @Expose
    @SerializedName("firebase_id")
    val firebaseId: String,
    @Expose
    @SerializedName("refresh_token")
    val refresToken: String,
    @Expose
    @SerializedName("mobile_id")
    val mobileId: String
)
