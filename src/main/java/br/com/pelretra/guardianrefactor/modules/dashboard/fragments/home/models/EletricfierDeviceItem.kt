/*
 * Electrifier device entry for the home screen, with the same fields as AlarmDeviceItem plus one
 * more, always tagged HomeItemType.ELETRICFIER_DEVICE.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models

import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.sdk.models.PanicState
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.utils.enums.HomeItemType

/**
 * Holds two independent nullable operation slots, isProcessingActivation and
 * eletricfierProcessingActivation. Both start as null, and either can be set without changing the
 * other.
 */
class EletricfierDeviceItem(
    id: Int,
    description: String,
    group: Group? = null,
    val macAddress: String,
    var isProcessingActivation:  AlarmDevice.AlarmOperation? = null,
    var panicState: PanicState = PanicState.IDLE,

    var isPgmExpanded: Boolean = false,
    var eletricfierProcessingActivation:  AlarmDevice.AlarmOperation? = null

) : HomeDeviceItem(id, description, HomeItemType.ELETRICFIER_DEVICE, group)
