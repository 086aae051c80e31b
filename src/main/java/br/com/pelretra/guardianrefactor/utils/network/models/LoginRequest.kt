/*
 * Moshi model in which only firebase_id may be absent, defaulting to null; mobile_id, mobile_model
 * and mobile_name are required non-null strings.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LoginRequest(
    @Json(name = "firebase_id"  ) var firebaseId  : String? = null,
    @Json(name = "mobile_id"    ) val mobileId    : String,
    @Json(name = "mobile_model" ) val mobileModel : String,
    @Json(name = "mobile_name"  ) val mobileName  : String
)
