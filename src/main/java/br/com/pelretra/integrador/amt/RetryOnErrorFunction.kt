/*
 * Used with retryWhen, this allows at most one retry per shared counter. The first error triggers
 * a resubscribe unless it is an AlarmException carrying the invalid-model or incorrect-password
 * message. Any later error is passed on.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class RetryOnErrorFunction(
    val count: Ref.IntRef
) : Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(errors: Observable<Throwable>): Observable<Boolean> {
        // take(2) stops watching after two errors. Example: with count at 0, an IOException raises
        // count to 1 and retries; the next error sees count at 1 and is passed on.
        return errors.take(2).flatMap { error: Throwable ->
            if (count.element >= 1) return@flatMap Observable.error(error)
            else {
                // The counter goes up before the type check, so even a non-retried invalid-model
                // or wrong-password error uses up the single retry.
                count.element++
                return@flatMap if (error is AlarmException) {
                    // The match compares only message text against freshly built exceptions.
                    if (error.message == AlarmException(AlarmResponse.INVALID_MODEL.messageResource).message ||
                        error.message == AlarmException(AlarmResponse.INCORRECT_PASSWORD.messageResource).message
                    ) {
                        Observable.error(error)
                    } else {
                        Observable.just(true)
                    }
                } else {
                    Observable.just(true)
                }
            }
        }
    }
}
