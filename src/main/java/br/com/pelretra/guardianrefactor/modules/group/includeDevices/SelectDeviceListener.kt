/*
 * Callback that the device-type list uses to report a changed device selection.
 */
package br.com.pelretra.guardianrefactor.modules.group.includeDevices

import br.com.pelretra.guardianrefactor.modules.group.DeviceHelper

interface SelectDeviceListener {
    fun onDeviceSelected(device: DeviceHelper)
}
