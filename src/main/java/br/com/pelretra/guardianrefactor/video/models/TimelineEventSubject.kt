/*
 * Bundles sets of channel record groups and event types with one EventSubjectOperation value.
 */
package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.video.utils.enums.EventType

data class TimelineEventSubject(
    val events: Set<TimelineChannelRecords>,
    val type: Set<EventType>,
    val operationType: EventSubjectOperation
)
