/*
 * Turns a zero-based page number into an item offset and requests a place's local events from
 * PelretraClient. It returns null when no Retrofit instance is available.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.model.PaginatedResponse
import br.com.pelretra.integrador.utils.apis.PelretraClient
import br.com.pelretra.integrador.utils.helpers.RetrofitHelper

import io.reactivex.Observable

class EventsApiRepositoryImpl : EventsApiRepository {

    companion object {
        const val PAGE_SIZE = 20
    }

    override fun fetchLocalEvents(placeId: Int, page: Int): Observable<PaginatedResponse<LocalEvent>>? {
        // Offsets step by PAGE_SIZE, so page 0 gives 0 and page 3 gives 60.
        val offset = page * PAGE_SIZE

        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.fetchLocalEvents(placeId, offset)
    }

}
