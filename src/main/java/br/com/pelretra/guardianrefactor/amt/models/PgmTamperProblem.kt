package br.com.pelretra.guardianrefactor.amt.models

/**
 * Indica tempering de saída PGM problema
 * @property [index] Index do PGM
 */
data class PgmTamperProblem(var index: Int): AlarmProblem(11)
