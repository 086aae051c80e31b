/*
 * Gson model in which every field is nullable and defaults to null, so keys missing from the
 * response leave null values.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoggedResponse (

@Expose @SerializedName ("code"         ) var code        : Int?     = null,
@Expose @SerializedName ("mobile_name"  ) var mobileName  : String?  = null,
@Expose @SerializedName ("mobile_model" ) var mobileModel : String?  = null

)
