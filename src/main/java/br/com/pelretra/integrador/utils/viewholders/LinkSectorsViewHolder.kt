/*
 * Renders one alarm sector row for linking: setting sector fills in its name and toggles the
 * camera icon, and setupWithListener forwards row taps.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.LinkedAlarmZone
import br.com.pelretra.integrador.utils.listeneres.LinkSectorClickListener

class LinkSectorsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setupWithListener(listener: LinkSectorClickListener?) {
        itemView.setOnClickListener {
            // Passes the sector held at tap time, which may be null.
            listener?.onSectorClicked(sector)
        }
    }

    var sector: LinkedAlarmZone? = null
        set(value) {
            field = value
            itemView.findViewById<TextView>(R.id.sectorTitleTextView).text = field?.sector?.name
            // The icon shows only when associated is true; a null sector or a false or null flag
            // hides it with GONE.
            itemView.findViewById<ImageView>(R.id.sectorCameraImageView).visibility = if (field != null && field?.associated == true) View.VISIBLE else View.GONE
        }
}
