/*
 * Immutable flags for siren wiring, phone wiring and event-sending faults.
 */
package br.com.pelretra.integrador.amt.models

data class AlarmMalfunctionState(
  val sirenWireCut: Boolean,
  val sirenWireShort: Boolean,
  val phoneWireCut: Boolean,
  val failedToSendEvent: Boolean
)
