/*
 * Maps each failure of an alarm operation to a delay before the next attempt, drawing on one retry
 * budget shared by both error kinds.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmBusyException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmTimeoutException
import io.reactivex.rxjava3.core.Flowable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import org.reactivestreams.Publisher

// Backs off exponentially while the alarm is busy and retries at once after a timeout.
internal class AlarmRetryHandler(private val leftRetries: Ref.IntRef) :
    (Throwable) -> Publisher<out Long> {

    override fun invoke(throwable: Throwable): Publisher<out Long> = when {
        throwable is AlarmBusyException && leftRetries.element > 0 -> {
            // Decrements before use: with 3 retries left, the waits are 2^2=4, then 2, then 1
            // seconds, after which the count is 0 and the error is rethrown.
            val sleepTime = 2.0.pow(--leftRetries.element).toLong()
            Flowable.timer(sleepTime, TimeUnit.SECONDS)
        }
        throwable is AlarmTimeoutException && leftRetries.element > 0 -> {
            leftRetries.element--
            Flowable.just(0L)
        }
        else -> throw throwable
    }

}
