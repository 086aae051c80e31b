/*
 * Wraps the Retrofit-built PelretraClient so callers get RxJava streams for listing, creating,
 * updating and deleting places. Each method asks RetrofitHelper for a Retrofit instance, creates a
 * new client on every call, and returns null instead of a stream when no Retrofit instance is
 * available.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceInfo
import br.com.pelretra.integrador.utils.apis.PelretraClient
import br.com.pelretra.integrador.utils.helpers.RetrofitHelper
import io.reactivex.Completable
import io.reactivex.Observable

class PlacesApiRepositoryImpl : PlacesApiRepository {

    override fun fetchPlaces(): Observable<ArrayList<Place>>? {
        return RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)?.fetchPlaces()
    }

    override fun createPlace(place: Place): Observable<Place>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // The body sent to the client is a PlaceInfo built from the place, not the Place itself.
        val placeInfo = PlaceInfo(place)

        return client?.createPlace(placeInfo)
    }

    override fun updatePlace(place: Place): Observable<Place>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        val placeId = place.id
        val placeInfo = PlaceInfo(place)

        // Places without an id have not been stored yet, so they are created instead
        return if (placeId != null) {
            client?.updatePlace(placeId, placeInfo)
        } else {
            client?.createPlace(placeInfo)
        }
    }

    override fun deletePlace(place: Place): Completable? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)

        // A place with a null id gives a null result, and no delete request is made.
        return place.id?.let { client?.deletePlace(it.toInt()) }
    }
}
