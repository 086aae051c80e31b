/*
 * Receives the raw reply to the connection command and logs it as hex together with the
 * repository's connection mode. It then passes the reply and the emitter to the repository.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.utils.toHexString
import io.reactivex.ObservableEmitter
import timber.log.Timber

internal class AuthenticateResponseHandler(
    private val observable: AuthenticateAMTServerObservable,
    private val emitter: ObservableEmitter<ConnectionResponse>
) : (IntArray) -> Unit {

    override fun invoke(it: IntArray) {
        Timber.tag("Connection").d("return value: ${it.toList()
            .toHexString()}  mode: ${observable.repository.connectionMode}")

        // The repository, not this handler, decides whether the emitter gets a ConnectionResponse
        // or an error.
        observable.repository.parseConnectionResponse(it, emitter)
    }
}
