/*
 * Gson model for a response carrying a numeric code plus a mobile model and name; any key missing
 * from the JSON leaves its field null.
 */
package br.com.pelretra.integrador.utils.apis.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoggedResponse {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("mobile_model")
    @Expose
    var mobileModel: String? = null

    @SerializedName("mobile_name")
    @Expose
    var mobileName: String? = null
}
