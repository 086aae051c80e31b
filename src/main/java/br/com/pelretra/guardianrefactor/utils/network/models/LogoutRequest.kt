/*
 * Moshi body holding one required, non-null string under the key mobile_id.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LogoutRequest (
  @Json(name = "mobile_id") val mobileId: String
)
