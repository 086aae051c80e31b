/*
 * One row of an event list, tagged by an integer type that matches a companion constant: month,
 * event or priority.
 */
package br.com.pelretra.integrador.utils.pokos

import br.com.pelretra.integrador.model.LocalEvent

data class EventListItem(var type : Int, var localEvent: LocalEvent?, var title: String? = null, var priorityEvent: PriorityEvent? = null) {

    companion object {

        const val TYPE_MONTH = 1

        const val TYPE_EVENT = 2

        const val TYPE_PRIORITY = 3

    }
}
