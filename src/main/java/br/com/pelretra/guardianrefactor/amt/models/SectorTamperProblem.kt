package br.com.pelretra.guardianrefactor.amt.models

/**
 * Sector tamper problem
 */
data class SectorTamperProblem(var index: Int) : AlarmProblem(8)
