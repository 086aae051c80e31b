/*
 * Callbacks a host implements to learn of place clicks, see-more clicks and list updates.
 */
package br.com.pelretra.integrador.utils.custom_views

import br.com.pelretra.integrador.model.Place

interface MyPlacesListListener {
    fun onPlaceClicked(place: Place)
    fun onSeeMoreClicked()
    fun onPlacesListUpdated(places: ArrayList<Place>)
}
