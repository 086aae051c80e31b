package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.graphics.drawable.Drawable
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType

/**
 * Estrutura que representa um evento presente na linha do tempo.
 */
internal data class TimelineEventPositions(
    val id: String,
    val eventType: EventType,
    val topPosition: Float,
    val bottomPosition: Float,
    val leftPosition: Float,
    val rightPosition: Float,
    val radius: Float,
    val iconsDimension: Triple<Drawable?, TimelineIconDimension?, TimelineIconDimension?>,
    val isEventStart: Boolean,
    val isEventEnd: Boolean,
    val hasMinimumSize: Boolean,
    val drawStartRadius: Boolean,
    val drawEndRadius: Boolean
)
