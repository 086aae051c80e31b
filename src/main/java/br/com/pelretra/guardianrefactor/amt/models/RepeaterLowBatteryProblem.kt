package br.com.pelretra.guardianrefactor.amt.models

/**
 * Indica problema de bateria baixa em um repetidor
 * @property [index] Index do repeater
 */
data class RepeaterLowBatteryProblem(var index: Int): AlarmProblem(24)
