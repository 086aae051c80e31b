/*
 * Names a problem type that passes 13 to AlarmProblem and adds nothing.
 */
package br.com.pelretra.guardianrefactor.amt.models

class BatteryShortCircuitProblem : AlarmProblem(13) {
}
