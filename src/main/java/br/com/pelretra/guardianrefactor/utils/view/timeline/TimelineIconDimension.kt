package br.com.pelretra.guardianrefactor.utils.view.timeline

/**
 * Estrutura para representar a posição e tamanho de um ícone na linha do tempo.
 */
internal data class TimelineIconDimension(
    val topPosition: Int,
    val bottomPosition: Int,
    val leftPosition: Int,
    val rightPosition: Int
) {
    /**
     * Integer division truncates: left 10 and right 15 give 12.
     */
    val centerPx = leftPosition + (rightPosition - leftPosition) / 2
}
