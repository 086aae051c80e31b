/*
 * Describes one alarm as a Moshi-serializable record. Only id is required, and every other field
 * defaults to null. The JSON key names differ from some property names, such as "zones" for
 * sectors and "group" for groupId.
 */
package br.com.pelretra.guardianrefactor.amt.models

import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter uses these constructor defaults when a key is absent. All defaults are
 * null, so a missing key and an explicit JSON null end up the same.
 */
@JsonClass(generateAdapter = true)
data class AlarmRequestModel(
 @Json(name = "id") var id: Int,
 @Json(name = "alarm_model") val model: AlarmModel? = null,
 @Json(name = "password") val password: String? = null,
 @Json(name = "description") val description: String? = null,
 @Json(name = "zones") val sectors: List<Sector>? = null,
 @Json(name = "pgms") val pgms: List<Pgm>? = null,
 @Json(name = "connections") var connections: AlarmConnections? = null,
 @Json(name = "ip_receiver_server_addr") var receiverIp: String? = null,
 @Json(name = "ip_receiver_server_port") var receiverPort: String? = null,
 @Json(name = "ip_receiver_server_account") var receiverAccount: String? = null,
 @Json(name = "ip") val ip: String? = null,
 @Json(name = "remote_password") val remotePassword: String? = null,
 @Json(name = "partitions") val partitions : List<Partition>? = null,
 @Json(name = "group") val groupId: Int? = null
)
