/*
 * Holds one process-wide set of LocalEvent objects shared by every caller of this singleton.
 * updateEvents replaces the whole set, reads return a list copy, and the clear methods change or
 * remove entries in place.
 */
package br.com.pelretra.guardianrefactor.events

import br.com.pelretra.guardianrefactor.utils.models.LocalEvent

object EventsManager {

    private var events: MutableSet<LocalEvent> = mutableSetOf()

    fun getCurrentEvents(): List<LocalEvent> = events.toList()

    fun updateEvents(events: List<LocalEvent>) {
        // Converting to a set drops entries that are equal to each other.
        this.events = events.toMutableSet()
    }

    fun clearVideoDeviceOnEventsById(id: Int) {
        // Matching events are changed in place, so lists returned earlier by getCurrentEvents see
        // the cleared fields too, because they hold the same objects.
        events.filter { it.videoDeviceId == id }.onEach {
            it.videoDeviceId = null
            it.channel = null
            it.dvrTime = null
        }
    }

    fun clearEventsByAlarmId(id: Int) {
        // Events without an alarmCentral are kept, since their null id never equals id.
        events.removeAll { it.alarmCentral?.id == id }
    }

    fun clearEvents() {
        events.clear()
    }
}
