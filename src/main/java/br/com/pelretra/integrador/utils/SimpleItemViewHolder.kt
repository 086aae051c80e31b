/*
 * A list row holder that shows an item's toString() in its text view and passes the item to an
 * optional click listener.
 */
package br.com.pelretra.integrador.utils

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R

class SimpleItemViewHolder<T>(val view: View, val listener: ((T) -> Unit)?) : RecyclerView.ViewHolder(view) {

    var item: T? = null
        set(value) {
            // Assigning null is ignored, so the previous item and its text stay in place.
            value?.let { field = value
                view.findViewById<TextView>(R.id.textView).text = value.toString()
            }
        }

    init {
        view.setOnClickListener { item?.let { listener?.invoke(it) } }
    }
}
