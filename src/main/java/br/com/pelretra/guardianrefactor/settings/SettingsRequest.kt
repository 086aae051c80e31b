package br.com.pelretra.guardianrefactor.settings

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO Request patterns for api.
 */
@JsonClass(generateAdapter = true)
data class SettingsRequest(
    @Json(name = "client_id")
    val mobileId: String? = null,

    @Json(name = "data")
    var data: UserSettings
)
