/*
 * Shows a PriorityEvent in a list row with no click handling. setupWith keeps the event and writes
 * its title string resource and alarm central description into the row's two text views.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.utils.pokos.PriorityEvent

class PriorityLocalEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var priorityEvent: PriorityEvent? = null

    fun setupWith(priorityEvent: PriorityEvent?) {
        this.priorityEvent = priorityEvent

        itemView.findViewById<TextView>(R.id.eventTitleTextView).setText(priorityEvent?.titleResource ?: 0)
        itemView.findViewById<TextView>(R.id.eventDeviceTextView).text = priorityEvent?.alarmCentralDescription
    }
}
