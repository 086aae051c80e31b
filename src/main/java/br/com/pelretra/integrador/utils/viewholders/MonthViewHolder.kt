/*
 * Row holder for a month header: assigning title stores it and writes it straight into the month
 * TextView.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R

class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var title: String? = null
        set(title) {
            field = title
            itemView.findViewById<TextView>(R.id.monthTextView).text = title
        }

}
