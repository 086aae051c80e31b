/*
 * Shows LinkedAlarmZone items in a RecyclerView using one row layout, binding each row to its zone
 * and the adapter's click listener; replacing items redraws the whole list.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.LinkedAlarmZone
import br.com.pelretra.integrador.utils.listeneres.LinkSectorClickListener
import br.com.pelretra.integrador.utils.viewholders.LinkSectorsViewHolder

import java.util.ArrayList

/**
 * listener is mutable, but a new value reaches only rows bound after the change, not rows already
 * on screen.
 */
class LinkSectorsAdapter(var listener: LinkSectorClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<LinkedAlarmZone> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LinkSectorsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sector, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is LinkSectorsViewHolder) {
            // getOrNull hands the holder null instead of throwing when position is outside items.
            viewHolder.sector = items.getOrNull(position)
            viewHolder.setupWithListener(listener)
        }
    }

    override fun getItemCount(): Int = items.size
}
