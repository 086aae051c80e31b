package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.model.Place

/**
 * Interface to notify the place fragments container
 * about changes on places.
 * */
interface PlaceChangedListener {

    /**
     * newPlace defaults to null, so callers can signal a change without a place.
     */
    fun onPlaceChanged(newPlace: Place? = null)

}
