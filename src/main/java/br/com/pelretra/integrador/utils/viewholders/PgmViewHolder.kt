/*
 * Row holder for a Pgm: setting pgm hands it, together with the listener fixed at construction, to
 * the row's PgmView to configure itself.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.utils.custom_views.PgmView
import br.com.pelretra.integrador.utils.listeneres.PgmListener

class PgmViewHolder(itemView: View, val listener: PgmListener) : RecyclerView.ViewHolder(itemView) {

    var pgm: Pgm? = null
        set(pgm) {
            field = pgm

            // A null pgm is stored but leaves the PgmView with its previous setup.
            pgm?.let {
                itemView.findViewById<PgmView>(R.id.pgmView).setUp(it, listener)
            }
        }

}
