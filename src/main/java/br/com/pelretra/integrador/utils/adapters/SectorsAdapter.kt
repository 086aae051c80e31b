/*
 * Shows Sector entries in a RecyclerView using SectorViewHolder rows built from item_sector. Each
 * holder gets its sector and then the listener, which may be null and can be swapped after
 * construction.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.utils.listeneres.SectorClickListener
import br.com.pelretra.integrador.utils.viewholders.SectorViewHolder

class SectorsAdapter (var listener: SectorClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is read-only, so its contents change only by reassignment, which redraws every row.
     */
    var items= listOf<Sector>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sector, parent, false)
        return SectorViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SectorViewHolder){
            // The sector is assigned before setupWithListener, so the holder already has it when
            // the listener is wired. A position outside the list gives null.
            holder.sector = items.getOrNull(position)
            holder.setupWithListener(listener)
        }
    }

    override fun getItemCount(): Int = items.size
}
