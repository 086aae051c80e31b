/*
 * Alarm problem with no extra data, built with fixed code 0.
 */
package br.com.pelretra.guardianrefactor.amt.models

class NoPowerGridProblem : AlarmProblem(0)
