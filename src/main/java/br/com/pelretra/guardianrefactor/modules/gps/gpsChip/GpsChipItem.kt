/*
 * Chip label plus a checked flag that the adapter flips in place.
 */
package br.com.pelretra.guardianrefactor.modules.gps.gpsChip

data class GpsChipItem(
    val text: String,
    var isChecked: Boolean
)
