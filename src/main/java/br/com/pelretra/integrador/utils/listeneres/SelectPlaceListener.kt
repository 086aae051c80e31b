package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.model.Place

/**
 * Listener to receive the selected/edited/deleted place events
 * */
interface SelectPlaceListener {

    /**
     * Select, edit and delete each receive the affected place.
     */
    fun onPlaceSelected(place: Place)
    fun onEditPlaceSelected(place: Place)
    fun onDeletePlaceSelected(place: Place)

}
