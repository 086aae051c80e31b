/*
 * Data class holding a mutable index and passing constant 9 to AlarmProblem.
 */
package br.com.pelretra.guardianrefactor.amt.models

data class SirenTamperProblem(var index: Int) : AlarmProblem(9)
