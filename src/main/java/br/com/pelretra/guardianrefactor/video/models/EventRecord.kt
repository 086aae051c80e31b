/*
 * Holds one event's start and end time along with its event type.
 */
package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.video.utils.enums.EventType

data class EventRecord(
    var startTime: Long,
    var endTime: Long,
    var type: EventType
)
