/*
 * Video device entry for the home screen, tagged HomeItemType.VIDEO_DEVICE.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models

import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType

/**
 * deviceId is a String kept apart from the Int id passed to HomeDeviceItem.
 */
class VideoDeviceItem(
    id: Int,
    name: String,
    group: Group? = null,
    val deviceId: String
) : HomeDeviceItem(id, name, HomeItemType.VIDEO_DEVICE, group)
