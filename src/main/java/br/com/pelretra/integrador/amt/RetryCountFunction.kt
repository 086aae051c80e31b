package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

/**
 * Meant for retryWhen: each emitted item resubscribes and an error ends the stream. count lives
 * outside, so it survives resubscription.
 */
class RetryCountFunction<T, R>(
    private val count: Ref.IntRef
) : Function<Observable<Throwable>, ObservableSource<*>> {

    override fun apply(it: Observable<Throwable>): Observable<*> {
        return it.take(2).flatMap { throwable: Throwable ->
            if (count.element < 1) {
                count.element++
                if (throwable is AlarmException) {
                    /* These are exception response of connection, but provided from the Alarm
                    Central. For this reason, there is no reason to try again since will always
                    result in the same value. */
                    val isPermanentError = throwable.message == AlarmException(
                        AlarmResponse.INVALID_MODEL.messageResource).message ||
                        throwable.message == AlarmException(
                        AlarmResponse.INCORRECT_PASSWORD.messageResource).message

                    when {
                        isPermanentError -> Observable.error(throwable)
                        else -> Observable.just(true)
                    }
                } else
                    Observable.just(true)
            } else Observable.error(throwable)
        }
    }
}
