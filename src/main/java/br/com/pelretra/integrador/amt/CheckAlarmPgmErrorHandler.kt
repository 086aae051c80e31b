/*
 * Logs every PGM check failure under the AMT8000PGM tag, then passes the throwable to the emitter
 * unless the emitter has already been disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

import timber.log.Timber

internal class CheckAlarmPgmErrorHandler(
        private val emitter: ObservableEmitter<*>
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        Timber.tag("AMT8000PGM").e("Error on checkAlarmPgm")
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }

}
