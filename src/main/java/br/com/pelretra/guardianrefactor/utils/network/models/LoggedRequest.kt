/*
 * Moshi model in which mobile_id and firebase_id may be absent and then default to null, while
 * mobile_name and mobile_model must be present and non-null.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoggedRequest (
    @Json(name = "mobile_id"    ) var mobileId    : String? = null,
    @Json(name = "firebase_id"  ) var firebaseId  : String? = null,
    @Json(name = "mobile_name"  ) val mobileName  : String,
    @Json(name = "mobile_model" ) val mobileModel : String
)
