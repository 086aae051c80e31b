/*
 * Builds GroupLinkRequest bodies from device pairs: video devices go to the video ID list, and
 * alarm and eletricfier devices go to the alarm ID list.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.models.DevicePair
import br.com.pelretra.guardianrefactor.utils.network.models.GroupLinkRequest

val DevicePair.groupRequest: GroupLinkRequest
    get() = when (type) {
        DeviceType.VIDEO_DEVICE ->
            GroupLinkRequest(
                videoDeviceIds = listOf(id),
            )

        DeviceType.ALARM_DEVICE, DeviceType.ELETRICFIER_DEVICE ->
            GroupLinkRequest(
                alarmDeviceIds = listOf(id),
            )
    }

val List<DevicePair>.groupRequest: GroupLinkRequest
    get() {
        // Order is kept within each list: video a, alarm b and eletricfier c yield video [a] and
        // alarm [b, c].
        val groupCameras = filter { it.type == DeviceType.VIDEO_DEVICE }.map { it.id }
        val groupSensors =
            filter { it.type == DeviceType.ALARM_DEVICE || it.type == DeviceType.ELETRICFIER_DEVICE }.map { it.id }

        return GroupLinkRequest(
            videoDeviceIds = groupCameras,
            alarmDeviceIds = groupSensors,
        )
    }
