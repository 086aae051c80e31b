/*
 * Mutable data for one partition of the device with this MAC address; the pending alarm operation
 * defaults to null.
 */
package br.com.pelretra.guardianrefactor.modules.partitions

import br.com.pelretra.guardianrefactor.amt.AlarmDevice

data class PartitionItem(
    var macAddress: String,
    var index: Int,
    var name: String,
    var friendlyName: String,
    var supportStayMode: Boolean,
    var isProcessingActivation: AlarmDevice.AlarmOperation? = null,
)
