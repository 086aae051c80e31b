/*
 * Body for the logged call, mapping each property to a snake_case JSON key; mobile name and model
 * are required, while both ids may be null.
 */
package br.com.pelretra.integrador.utils.apis.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoggedRequest(
    @Expose
    @SerializedName("mobile_id")
    var mobileId: String? = null,
    @Expose
    @SerializedName("firebase_id")
    var firebaseId: String? = null,
    @Expose
    @SerializedName("mobile_name")
    val mobileName: String,
    @Expose
    @SerializedName("mobile_model")
    val mobileModel: String
)
