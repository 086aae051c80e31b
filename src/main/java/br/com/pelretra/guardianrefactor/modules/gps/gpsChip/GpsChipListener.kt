/*
 * Reports chip presses and selection changes by adapter position.
 */
package br.com.pelretra.guardianrefactor.modules.gps.gpsChip

interface GpsChipListener {
    fun onChipPressed(position: Int, isChecked: Boolean)
    fun onNewDeviceSelected(position: Int)
}
