/*
 * Turns thrown errors into app-level types: an HttpException's error body is parsed into a logged
 * response or an error code, known codes become a GuardianApiException, and NetSDK authorization
 * failures are detected by message comparison.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiError
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.models.ErrorResponse
import br.com.pelretra.guardianrefactor.utils.network.models.LoggedResponse
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import retrofit2.HttpException

/**
 * Null for any throwable that is not an HttpException.
 */
val Throwable.asLoggedResponse: LoggedResponse?
    get() = (this as? HttpException)?.parseErrorBody(LoggedResponse::class.java)

/**
 * Converts a known HTTP error code from the server into a [GuardianApiException].
 */
fun Throwable.toGuardianApiException(): Throwable {
    val errorResponse = (this as? HttpException)?.parseErrorBody(ErrorResponse::class.java)
    // A non-HTTP throwable or unparsed body falls back to -1 for the lookup below.
    val errorCode = errorResponse?.code ?: -1

    // An unrecognized code returns the original throwable unchanged.
    val error = GuardianApiError.from(errorCode) ?: return this

    return GuardianApiException(error)
}

/**
 * Checks if the NetSDK returned a NET_NOT_AUTHORIZED error
 */
fun Throwable.isNetSDKErrorNotAuthorized(): Boolean =
    this.message == NetSDKException(NetSDKError.NET_NOT_AUTHORIZED).message
