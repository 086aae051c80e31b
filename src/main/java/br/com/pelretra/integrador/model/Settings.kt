/*
 * Settings exchanged as JSON: a client id plus a required nested SettingsData object.
 */
package br.com.pelretra.integrador.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Settings(
    @SerializedName ("client_id")
    @Expose
    val mobileId: String? = null,
    @SerializedName ("data")
    @Expose
    var data: SettingsData
)
