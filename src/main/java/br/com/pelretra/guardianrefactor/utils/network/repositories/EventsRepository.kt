/*
 * Fetches one page of events from guardianClient at the given offset and turns one specific API
 * error into an empty page. Every other failure is converted with toGuardianApiException before it
 * reaches subscribers.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import br.com.pelretra.guardianrefactor.utils.extensions.parseErrorBody
import br.com.pelretra.guardianrefactor.utils.extensions.toGuardianApiException
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.network.NetworkClientHelper
import br.com.pelretra.guardianrefactor.utils.network.models.ErrorResponse
import br.com.pelretra.guardianrefactor.utils.network.models.PaginatedResponse

import io.reactivex.rxjava3.core.Single

import retrofit2.HttpException

class EventsRepository {
    fun getEvents(offset: Int = 0): Single<PaginatedResponse<LocalEvent>> {
        // The safe cast gives a null errorResponse for any error that is not an HttpException, so
        // such errors always take the error branch.
        return NetworkClientHelper.guardianClient.getEvents(offset).onErrorResumeNext { error ->
            val errorResponse = (error as? HttpException)?.parseErrorBody(ErrorResponse::class.java)
            // Error code 4041 means there are no events: answer with an empty page
            if (errorResponse != null && errorResponse.code == 4041) {
                // Built with its default constructor arguments, so the page's contents are
                // whatever PaginatedResponse defaults to.
                Single.just(PaginatedResponse())
            } else {
                Single.error(error.toGuardianApiException())
            }
        }
    }
}
