package br.com.pelretra.guardianrefactor.amt.models

/**
 * Indica saída PGM de expansor problema
 * @property [index] Index do PGM
 */
data class PgmExpanderProblem(var index: Int): AlarmProblem(17)
