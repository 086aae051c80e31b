/*
 * Holds the access, refresh and id token strings of a token response, all three required in JSON.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RefreshResponse (
    @Json(name = "access_token")
    var accessToken:String,
    @Json(name = "refresh_token")
    var refreshToken:String,
    @Json(name = "id_token")
    var idToken:String
)
