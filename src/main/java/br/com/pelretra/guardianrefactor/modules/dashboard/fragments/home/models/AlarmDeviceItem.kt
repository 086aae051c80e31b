/*
 * Alarm device entry for the home screen; it always passes HomeItemType.ALARM_DEVICE, along with
 * id, description and group, up to HomeDeviceItem.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models

import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.sdk.models.PanicState
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType

/**
 * Only macAddress is fixed. The running operation, panic state and PGM expansion are vars that
 * start as null, IDLE and false.
 */
class AlarmDeviceItem(
    id: Int,
    description: String,
    group: Group? = null,
    val macAddress: String,
    var isProcessingActivation:  AlarmDevice.AlarmOperation? = null,
    var panicState: PanicState = PanicState.IDLE,

    var isPgmExpanded: Boolean = false
) : HomeDeviceItem(id, description, HomeItemType.ALARM_DEVICE, group)
