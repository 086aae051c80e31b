package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.graphics.drawable.Drawable

/**
 * Estrutura que representa a posição do ícone de um tipo de evento na linha do tempo.
 */
data class TimelineEventTypePositions(
    val topPosition: Float,
    val bottomPosition: Float,
    val drawable: Drawable
)
