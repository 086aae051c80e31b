/*
 * Turns a raw status reply into an AlarmCentral delivered through an RxJava emitter. A successful,
 * parseable reply emits one value and then completes, while anything else emits an AlarmException.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.AMT8000ParseHelper

import io.reactivex.ObservableEmitter

import timber.log.Timber

internal class Amt8000RepositoryRequestStatusResponseHandler(
    private val subscriber: StatusSubscriber,
    private val emitter: ObservableEmitter<AlarmCentral>
) : (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        Timber.tag("AMT8000Repo").d("requestStatus response: ${response.contentToString()}")
        if (AMT8000Protocol.isResponseSuccess(response)) {
            val parsedCentral = AMT8000ParseHelper.parseStatusResponse(subscriber.alarmCentral, response)
            if (parsedCentral != null) {
                Timber.tag("AMT8000Repo").d("statusResponse: ${response.contentToString()}")
                // Disposal is checked before each emitter call, since the downstream may dispose
                // during onNext. The second check keeps onComplete from reaching a disposed
                // emitter.
                if (!emitter.isDisposed) {
                    emitter.onNext(parsedCentral)
                }
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
                // Returning here keeps the error branch below from also firing after completion.
                return
            }
        }
        // Failed response or unparseable status both end as an error
        if (!emitter.isDisposed) {
            emitter.onError(AlarmException(AMT8000Protocol.parseErrorResponse(response).messageResource))
        }
    }
}
