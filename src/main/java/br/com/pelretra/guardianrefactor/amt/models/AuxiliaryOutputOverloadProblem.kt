/*
 * Names a problem type that passes 14 to AlarmProblem and adds nothing.
 */
package br.com.pelretra.guardianrefactor.amt.models

class AuxiliaryOutputOverloadProblem : AlarmProblem(14) {
}
