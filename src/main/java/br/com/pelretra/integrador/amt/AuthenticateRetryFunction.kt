/*
 * Has the shape retryWhen expects: each upstream error becomes either an emission, which triggers
 * a resubscribe, or an error, which ends the stream. The counter is shared with the caller and
 * allows one retry in total, so invalid-model and incorrect-password failures are never retried.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class AuthenticateRetryFunction(
    private val count: Ref.IntRef
) : Function<Observable<Throwable>, ObservableSource<*>> {

    /**
     * Function that apply in onError case
     * count number of retries
     * if count less than number of max retry allowed (1), resend the message
     */
    @Throws(Exception::class) override fun apply(it: Observable<Throwable>): Observable<Boolean> {
        // take(2) caps the error stream at two items. With a counter starting at 0, the first
        // error raises it to 1 and retries, and the second error reaches the else branch and
        // fails.
        return it.take(2L).flatMap { throwable ->
            if (count.element < 1) {
                count.element++
                if (throwable is AlarmException) {
                    // AlarmExceptions are matched by message, by building a fresh exception from
                    // each response resource and comparing the text.
                    if (throwable.message == AlarmException(
                            AlarmResponse.INVALID_MODEL.messageResource
                        ).message || throwable.message == AlarmException(
                            AlarmResponse.INCORRECT_PASSWORD.messageResource
                        ).message
                    ) {
                        Observable.error<Boolean>(
                            throwable
                        )
                    } else {
                        Observable.just(true)
                    }
                } else {
                    // Any non-Alarm failure, such as a socket exception, gets the single retry.
                    Observable.just(true)
                }
            } else Observable.error<Boolean>(throwable)
        }
    }

}
