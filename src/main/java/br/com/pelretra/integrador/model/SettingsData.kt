/*
 * Settings payload holding the emergency number as a non-nullable string with a default.
 */
package br.com.pelretra.integrador.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SettingsData (
    @SerializedName ("emergency_number")
    @Expose
    var emergencyNumber: String = ""
)
