package br.com.pelretra.guardianrefactor.amt.models

/**
 * Indica problema no receiver
 * @property [index] Index do receiver
 */
data class ReceiverProblem(var index: Int): AlarmProblem(3)
