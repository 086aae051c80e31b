/*
 * Body for login, pairing an optional email and password with the required mobile fields;
 * @SerializedName sets each JSON key.
 */
package br.com.pelretra.integrador.utils.apis.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * notifyMobile is a String, so it is written as a JSON string, not as a boolean.
 */
class LoginRequest(
    @Expose
    @SerializedName("email")
    var email: String? = null,
    @Expose
    @SerializedName("password")
    var password: String? = null,
    @Expose
    @SerializedName("firebase_id")
    var firebaseId: String? = null,
    @Expose
    @SerializedName("mobile_id")
    val mobileId: String,
    @Expose
    @SerializedName("mobile_name")
    val mobileName: String,
    @Expose
    @SerializedName("mobile_model")
    val mobileModel: String,

    @Expose
    @SerializedName("notify_mobile")
    val notifyMobile: String
)
