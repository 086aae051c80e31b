/*
 * Callbacks for a device row's expand toggle by index and a sector picked per MAC address.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.listeners

interface AlarmSectorsListener {
    fun onDeviceExpanded(index: Int, isExpanded: Boolean)
    fun onSectorSelected(macAddress: String, sectorIndex: Int)
}
