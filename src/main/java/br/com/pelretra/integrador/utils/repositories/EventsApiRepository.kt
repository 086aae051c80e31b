/*
 * Declares the paged fetch of a place's local events, and callers that omit page get the first
 * page.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.model.PaginatedResponse

import io.reactivex.Observable

interface EventsApiRepository {

    fun fetchLocalEvents(placeId: Int, page: Int = 0): Observable<PaginatedResponse<LocalEvent>>?

}
