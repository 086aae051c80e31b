/*
 * Sector click callback; the LinkedAlarmZone argument may be null.
 */
package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.model.LinkedAlarmZone

interface LinkSectorClickListener {

    fun onSectorClicked(sector: LinkedAlarmZone?)

}
