/*
 * Shows a list of arbitrary items in a RecyclerView, inflating one simple_item row per entry and
 * giving each row its item and the optional listener.
 */
package br.com.pelretra.integrador.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.integrador.R

class SimpleListAdapter<T>(var items: ArrayList<T>, private val listener: ((T) -> Unit)?): RecyclerView.Adapter<SimpleItemViewHolder<T>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleItemViewHolder<T> {
        val view = parent.inflate(R.layout.simple_item)
        return SimpleItemViewHolder(view, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SimpleItemViewHolder<T>, position: Int) {
        // Replacing the public items list does not call any notify method.
        holder.item = items[position]
    }
}
