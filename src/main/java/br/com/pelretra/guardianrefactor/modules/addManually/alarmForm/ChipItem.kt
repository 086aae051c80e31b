/*
 * Pairs a chip type with a selection flag that can change in place.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.alarmForm

data class ChipItem(
  val type: AddAlarmDeviceChipType,
  var isSelected: Boolean
)
