package br.com.pelretra.guardianrefactor.amt.models

/**
 * Indica problema de comunicação com o repetidor
 * @property [index] Index do repeater
 */
data class RepeaterCommunicationProblem(var index: Int): AlarmProblem(21)
