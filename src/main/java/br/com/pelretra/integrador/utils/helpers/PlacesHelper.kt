/*
 * Keeps the place list in PreferencesHelper sorted by most recent access, so the first entry is
 * the selected place. Accessing a place stamps the current time on it and records its id as
 * selected. A refreshed list carries over earlier access times by id before it is sorted and
 * saved.
 */
package br.com.pelretra.integrador.utils.helpers

import br.com.pelretra.integrador.model.Place
import java.util.Date

object PlacesHelper {

    fun getOrderedPlaces(): ArrayList<Place> {
        return PreferencesHelper.places.toMutableList() as ArrayList<Place>
    }

    fun getSelectedPlace(): Place? {
        // This relies on orderAndSave having stored the list newest-first.
        return getOrderedPlaces().firstOrNull()
    }

    fun getPlaceById(placeId: Int): Place? {
        return getOrderedPlaces().firstOrNull { it.id == placeId }
    }

    fun updatePlaceLastAccessTime(placeId: Int): Boolean {
        val place = getPlaceById(placeId)

        if (place != null) {
            updatePlaceLastAccessTime(place)
            return true
        }
        return false
    }

    fun updatePlaceLastAccessTime(place: Place) {
        // A place with a null id leaves the selected id unchanged, but the list is still re-sorted
        // and saved.
        place.id?.let { PreferencesHelper.selectedPlaceId = it }
        val places = PreferencesHelper.places

        val updatePlace = places.firstOrNull { it.id == place.id }
        updatePlace?.lastAcessTime = Date().time

        orderAndSave(places)
    }

    /**
     * Places whose id is not in the old list get a null access time.
     */
    fun updatePlaces(places: List<Place>) {
        val oldPlaces = PreferencesHelper.places

        places.forEach { place ->
            place.lastAcessTime = oldPlaces.firstOrNull { place.id == it.id }?.lastAcessTime
        }

        orderAndSave(places)
    }

    fun orderAndSave(places: List<Place>) {
        // Null times compare lowest, so they sort last. The sort is stable, so ties keep their
        // input order.
        val list = places.sortedByDescending { it.lastAcessTime }
        PreferencesHelper.places = list
    }
}
