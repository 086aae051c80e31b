/*
 * Alarm problem carrying an index, built on AlarmProblem code 26.
 */
package br.com.pelretra.guardianrefactor.amt.models

data class LowBatterySensorProblem(
    var index: Int
) : AlarmProblem(26)
