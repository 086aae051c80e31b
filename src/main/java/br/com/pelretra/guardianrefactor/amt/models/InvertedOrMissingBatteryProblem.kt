/*
 * Alarm problem with no extra data, built with fixed code 12.
 */
package br.com.pelretra.guardianrefactor.amt.models

class InvertedOrMissingBatteryProblem : AlarmProblem(12)
