/*
 * Looks up a RecyclerView view holder by index; null is allowed.
 */
package br.com.pelretra.integrador.utils.listeneres

import androidx.recyclerview.widget.RecyclerView

interface DevicesAdapterListener {
    fun getViewHolder(index: Int): RecyclerView.ViewHolder?
}
