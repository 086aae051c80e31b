package br.com.pelretra.guardianrefactor.amt.models

/**
 * Data class para os problemas relacionados a um problema de curto-circuito em um setor.
 *
 * @property index O índice do setor com problema de curto-circuito.
 *
 * @see AlarmProblem
 */
data class SectorShortCircuitProblem(

    /**
     * Índice do setor com problema de curto-circuito.
     */
    var index: Int

) : AlarmProblem(16)
