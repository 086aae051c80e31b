package br.com.pelretra.guardianrefactor.amt.models

/**
 * Indica problema de tempering no repetidor
 * @property [index] Index do repeater
 */
data class RepeaterTamperProblem(var index: Int): AlarmProblem(10)
