/*
 * Wraps a command for an alarm central with its success and optional error callbacks, and gives
 * queued commands an order: lowest priority value first, then oldest first within the same value.
 */
package br.com.pelretra.integrador.amt.models

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

import java.util.Date

data class QueuedCommand(
    private val priority: Int,
    val command: IntArray,
    val alarmCentral: AlarmCentral,
    val callback: (IntArray) -> Unit,
    val errorCallback: ((Exception) -> Unit)?
) : Comparable<QueuedCommand?> {

    /**
     * Set once at construction in epoch milliseconds, so equal-priority commands made within the
     * same millisecond compare as 0.
     */
    private val timestamp: Long = Date().time

    // Lower priority first, then older commands first; a missing command sorts before this one.
    override fun compareTo(other: QueuedCommand?): Int = when {
        other == null -> 1
        priority < other.priority -> -1
        priority > other.priority -> 1
        timestamp < other.timestamp -> -1
        timestamp > other.timestamp -> 1
        else -> 0
    }
}
