package br.com.pelretra.guardianrefactor.utils.network.models

import com.google.gson.annotations.SerializedName

/**
 * The error body of the cloud API, read with Gson: a numeric code (4041 no devices, 3022 session
 * already closed, 4007 expired login...) and a message.
 */
data class ErrorResponse(
    @SerializedName("code") var code: Int? = null,
    @SerializedName("message") var message: String? = null
)
