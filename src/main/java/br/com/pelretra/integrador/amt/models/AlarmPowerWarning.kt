/*
 * Five independent power-warning flags, so any combination of them may be set at once.
 */
package br.com.pelretra.integrador.amt.models

data class AlarmPowerWarning(
  val noPower: Boolean,
  val lowBattery: Boolean,
  val invertedOrMissingBattery: Boolean,
  val batteryShort: Boolean,
  val auxiliaryOutputOvercharge: Boolean
)
