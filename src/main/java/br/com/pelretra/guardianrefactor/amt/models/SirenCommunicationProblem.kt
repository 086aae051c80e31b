package br.com.pelretra.guardianrefactor.amt.models

/**
 * Siren communication problem
 */
data class SirenCommunicationProblem(var index: Int) :
    AlarmProblem(19)
