/*
 * Six independent problem flags, one per sector extender; as a data class it gets value equality
 * and copy().
 */
package br.com.pelretra.integrador.amt.models

data class AlarmSectorExtenderProblem(
  val problemExtender1: Boolean,
  val problemExtender2: Boolean,
  val problemExtender3: Boolean,
  val problemExtender4: Boolean,
  val problemExtender5: Boolean,
  val problemExtender6: Boolean
)
