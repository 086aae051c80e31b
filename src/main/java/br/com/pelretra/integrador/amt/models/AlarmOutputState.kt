/*
 * Immutable on/off snapshot of the siren and two PGM outputs, compared by value.
 */
package br.com.pelretra.integrador.amt.models

data class AlarmOutputState(
  val sirenOn: Boolean,
  val pgm1On: Boolean,
  val pgm2On: Boolean
)
