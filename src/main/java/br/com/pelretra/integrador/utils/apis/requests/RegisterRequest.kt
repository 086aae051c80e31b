/*
 * Body for register: name is required, while email, password and firebase id are optional.
 */
package br.com.pelretra.integrador.utils.apis.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Carries the same three mobile fields as LoginRequest but has no notify_mobile.
 */
class RegisterRequest(
    @Expose
    @SerializedName("name")
    var name: String,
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
    val mobileModel: String
)
