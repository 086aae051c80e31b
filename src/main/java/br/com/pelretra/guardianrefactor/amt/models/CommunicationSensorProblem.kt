/*
 * Passes 25 to AlarmProblem. As a data class, instances with equal index compare equal.
 */
package br.com.pelretra.guardianrefactor.amt.models

data class CommunicationSensorProblem (
    var index: Int
) : AlarmProblem(25) {

}
