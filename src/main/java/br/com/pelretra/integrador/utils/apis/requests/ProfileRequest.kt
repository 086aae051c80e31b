/*
 * Body for updateProfile, carrying an optional name and mobile id that both default to null.
 */
package br.com.pelretra.integrador.utils.apis.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileRequest(
    @Expose
    @SerializedName("mobile_id")
    var mobileId: String? = null,
    @Expose
    @SerializedName("name")
    var name: String? = null
)
