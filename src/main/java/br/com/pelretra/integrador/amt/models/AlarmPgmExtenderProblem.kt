/*
 * Four independent problem flags, one per PGM extender, with data-class value equality.
 */
package br.com.pelretra.integrador.amt.models

data class AlarmPgmExtenderProblem(
  val problemExtender1: Boolean,
  val problemExtender2: Boolean,
  val problemExtender3: Boolean,
  val problemExtender4: Boolean
)
