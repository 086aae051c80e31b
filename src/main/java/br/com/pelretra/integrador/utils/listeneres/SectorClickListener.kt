/*
 * Sector callbacks, split into plain clicks and long clicks on a Sector.
 */
package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.amt.models.sector.Sector

interface SectorClickListener {

    fun onSectorClicked(sector: Sector)

    fun onSectorLongClicked(sector: Sector)

}
