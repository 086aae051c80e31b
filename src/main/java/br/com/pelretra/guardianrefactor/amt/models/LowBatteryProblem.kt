/*
 * Alarm problem with no extra data, built with fixed code 2.
 */
package br.com.pelretra.guardianrefactor.amt.models

class LowBatteryProblem : AlarmProblem(2)
