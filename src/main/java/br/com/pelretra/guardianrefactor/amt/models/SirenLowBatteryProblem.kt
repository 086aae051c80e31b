/*
 * Data class holding a mutable index and passing constant 23 to AlarmProblem.
 */
package br.com.pelretra.guardianrefactor.amt.models

data class SirenLowBatteryProblem(var index: Int) : AlarmProblem(23)
