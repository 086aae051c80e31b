/*
 * Binds one Place to a list row and routes its taps to a SelectPlaceListener. setup stores the
 * place through the place setter, which fills in the name, category label and category image. It
 * then stores the listener and attaches click handlers: a row tap reports a selection, and the
 * overflow button opens a popup menu whose edit and delete items come back to onMenuItemClick on
 * this holder. The handlers read place and listener when they fire, so they always act on the
 * latest setup call.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.utils.listeneres.SelectPlaceListener

class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), PopupMenu.OnMenuItemClickListener {

    var place: Place? = null
        set(value) {
            field = value

            itemView.findViewById<TextView>(R.id.placeNameTextView).text = place?.name
            // The label is cleared first so a recycled row does not keep the previous place's
            // category when the new place has no type.
            itemView.findViewById<TextView>(R.id.placeTypeTextView).text = null
            place?.placeType?.type?.let {
                itemView.findViewById<TextView>(R.id.placeTypeTextView).setText(it.categoryNameResource)
            }
            // Resource 0 clears the image when the place has no type.
            itemView.findViewById<ImageView>(R.id.placeTypeImageView).setImageResource(place?.placeType?.type?.imageResource ?: 0)
        }

    private var popupMenu: PopupMenu? = null
    private var listener: SelectPlaceListener? = null

    fun setup(place: Place?, listener: SelectPlaceListener?) {
        this.place = place
        this.listener = listener
        setupClickEvents()
    }

    private fun setupClickEvents() {

        itemView.setOnClickListener {
            // Nothing is reported while place or listener is null.
            place?.let { listener?.onPlaceSelected(it) }
        }

        itemView.findViewById<ImageButton>(R.id.placeOverflowButton).setOnClickListener {
            // A new popup is built on every tap and kept in popupMenu, with its items inflated
            // from manage_place_menu.
            popupMenu = PopupMenu(itemView.context, itemView.findViewById<ImageButton>(R.id.placeOverflowButton)).apply {
                setOnMenuItemClickListener(this@PlaceViewHolder)
                inflate(R.menu.manage_place_menu)
                show()
            }
        }
    }

    /**
     * Returns true for every item, including unknown ids and a null item. Edit and delete are
     * forwarded only while both place and listener are set.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                R.id.edit -> {
                    place?.let { listener?.onEditPlaceSelected(it) }
                }
                R.id.delete -> {
                    place?.let { listener?.onDeletePlaceSelected(it) }
                }
                else -> {}
            }
        }

        return true
    }
}
