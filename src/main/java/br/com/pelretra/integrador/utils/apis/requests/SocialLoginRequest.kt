/*
 * Body for googleLogin, holding the social sign-in token and a firebase id; as a data class it
 * also gets equals and copy.
 */
package br.com.pelretra.integrador.utils.apis.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SocialLoginRequest(
    @Expose
    @SerializedName("token")
    var token: String? = null,
    @Expose
    @SerializedName("firebase_id")
    var firebaseId: String? = null
)
