/*
 * Ignores the failure apart from a debug log line, and the throwable is not passed anywhere.
 */
package br.com.pelretra.integrador.amt

import timber.log.Timber

internal object RequestSectorsNameErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Timber.tag("AMT8000Repo").d("Sectors name error")
    }
}
