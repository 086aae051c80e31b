/*
 * Pairs a top and a bottom position, as floats, for a timeline channel row.
 */
package br.com.pelretra.guardianrefactor.utils.view.timeline

data class TimelineChannelRowPositions(
    val topPosition: Float,
    val bottomPosition: Float
)
