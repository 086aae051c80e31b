/*
 * Wraps a DevicePair with a mutable flag saying whether it is selected.
 */
package br.com.pelretra.guardianrefactor.modules.group

import br.com.pelretra.guardianrefactor.utils.models.DevicePair

data class DeviceHelper(
    val devicePair: DevicePair,
    var isSelected: Boolean = false
)
