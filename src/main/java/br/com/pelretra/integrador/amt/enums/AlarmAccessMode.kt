/*
 * Gson reads "server" as DIRECT and "local" as IP_RECEPTOR; UNKNOWN matches only its own name.
 */
package br.com.pelretra.integrador.amt.enums

import com.google.gson.annotations.SerializedName

enum class AlarmAccessMode() {
    UNKNOWN,

    @SerializedName("server")
    DIRECT,

    @SerializedName("local")
    IP_RECEPTOR
}
