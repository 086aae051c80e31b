package br.com.pelretra.guardianrefactor.amt.models

/**
 * Data class para os problemas relacionados a um expansor de setores.
 *
 * @property index O índice do expansor de setores.
 *
 * @see AlarmProblem
 */
data class SectorExpanderProblem(
    /**
     * Índice do expansor de setores.
     */
    var index: Int

) : AlarmProblem(18)
