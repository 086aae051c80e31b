/*
 * Shows Place entries in a RecyclerView, where each item_place row becomes a PlaceViewHolder that
 * receives its place and the listener given at construction.
 */
package br.com.pelretra.integrador.utils.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.utils.listeneres.SelectPlaceListener
import br.com.pelretra.integrador.utils.viewholders.PlaceViewHolder

class PlacesAdapter (private val listener: SelectPlaceListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only assigning a new list redraws the rows; adding to or removing from this list in place
     * bypasses the setter.
     */
    var items = arrayListOf<Place>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_place, parent, false)
        return PlaceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is PlaceViewHolder){
            // A position outside the list yields null instead of throwing.
            val place = items.getOrNull(position)
            holder.setup(place, listener)
        }
    }

    override fun getItemCount(): Int = items.size
}
