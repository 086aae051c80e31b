package br.com.pelretra.guardianrefactor.video.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Classe modelo que representa o device a ser enviado para a API Guardian.
 *
 * @property id id do device.
 * @property name nome do device.
 * @property model modelo do device.
 * @property ddns DDNS (host).
 * @property ip IP.
 * @property user usuário.
 * @property password senha.
 * @property groupId id do grupo.
 * @property firmwareVersion versão do firmware.
 * @property servicePort service port.
 * @property httpPort http port.
 * @property buildDate data da build.
 * @property connections conexões do device.
 * @property channels lista de canais.
 * @property localChannelsCount quantidade de canais locais.
 * @property remoteChannelsCount quantidade de canais remotos.
 * @property multiboxes lista de multiboxes.
 * @property localAlarm alarme local.
 */
@JsonClass(generateAdapter = true)
data class VideoRequestModel(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String? = null,
    @Json(name = "channels") var channels: List<ChannelRequestModel>? = null,
    @Json(name = "model") val model: String? = null,
    @Json(name = "ip") val ip: String? = null,
    @Json(name = "ddns") val ddns: String? = null,
    @Json(name = "service_port") val servicePort: Int? = null,
    @Json(name = "http_port") val httpPort: Int? = null,
    @Json(name = "username") val user: String? = null,
    @Json(name = "password") val password: String? = null,
    @Json(name = "group") val groupId: Int? = null,
    @Json(name = "connections") val connections: Connections? = null,
    @Json(name = "firmware_version") var firmwareVersion: String? = null,
    @Json(name = "build_date") var buildDate: String? = null,
    @Json(name = "local_channels_count") var localChannelsCount: Int? = 0,
    @Json(name = "remote_channels_count") var remoteChannelsCount: Int? = 0,
    @Json(name = "multiboxes") var multiboxes: List<MultiboxModel>? = ArrayList(),
    @Json(name = "local_alarm") var localAlarm: LocalAlarmModel? = LocalAlarmModel()
) {

    companion object {

        /**
         * Arguments are positional, so they must follow the constructor's parameter order
         * (channels third, right after name), not the order of the KDoc list; two swapped values
         * of the same type would still compile. A channel without an id is sent with id -1. A null
         * multiboxes becomes an empty list and a null localAlarm becomes a default
         * LocalAlarmModel, so those two fields are never null in the result. Every channel in
         * deviceModel.channels is copied, so an empty device channel list gives an empty list here
         * rather than null.
         */
        fun fromDeviceModel(deviceModel: VideoDeviceModel) =
            VideoRequestModel(
                deviceModel.id,
                deviceModel.name,
                deviceModel.channels.map { channelModel ->
                    ChannelRequestModel(
                        channelModel.id ?: -1,
                        channelModel.name,
                        channelModel.index.toLong(),
                        channelModel.order.toLong()
                    )
                },
                deviceModel.model,
                deviceModel.ip,
                deviceModel.ddns,
                deviceModel.servicePort,
                deviceModel.httpPort,
                deviceModel.user,
                deviceModel.password,
                deviceModel.groupId,
                deviceModel.connections,
                deviceModel.firmwareVersion,
                deviceModel.buildDate,
                deviceModel.localChannelsCount,
                deviceModel.remoteChannelsCount,
                deviceModel.multiboxes ?: ArrayList(),
                deviceModel.localAlarm ?: LocalAlarmModel()
            )

    }
}
