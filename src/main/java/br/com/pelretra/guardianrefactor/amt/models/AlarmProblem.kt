package br.com.pelretra.guardianrefactor.amt.models

/**
 * The base of every panel problem. Sealed, because AlarmProblemViewHolder matches every subclass
 * with no else branch; priority is the fixed code each subclass passes.
 */
sealed class AlarmProblem(val priority: Int)
