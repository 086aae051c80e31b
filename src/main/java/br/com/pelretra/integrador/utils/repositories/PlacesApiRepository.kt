/*
 * Declares create, read, update and delete of places as RxJava streams, any of which an
 * implementation may return as null.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.model.Place

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

interface PlacesApiRepository {

    fun fetchPlaces(): Observable<ArrayList<Place>>?

    fun createPlace(place: Place): Observable<Place>?

    fun updatePlace(place: Place): Observable<Place>?

    fun deletePlace(place: Place): Completable?

}
