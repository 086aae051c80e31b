/*
 * Lists Pgm items in a RecyclerView with one item_pgm row each; replacing the list redraws every
 * row.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.utils.listeneres.PgmListener
import br.com.pelretra.integrador.utils.viewholders.PgmViewHolder

class PgmsAdapter(private val pgmListener: PgmListener) : RecyclerView.Adapter<PgmViewHolder>() {

    var items: List<Pgm> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PgmViewHolder {
        // Each holder gets the same pgmListener when it is created, so every row reports to one
        // listener.
        return PgmViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pgm, parent, false), pgmListener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PgmViewHolder, position: Int) {
        // Binding only assigns the holder's pgm, leaving display to the holder; direct indexing
        // throws if position is past the end of items.
        holder.pgm = items[position]
    }
}
