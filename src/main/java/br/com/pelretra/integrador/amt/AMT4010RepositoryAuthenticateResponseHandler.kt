/*
 * Receives the integer reply to a connection command, logs it as hex with the repository's current
 * connection mode, then passes it on for parsing.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.utils.toHexString
import io.reactivex.ObservableEmitter
import timber.log.Timber

class AMT4010RepositoryAuthenticateResponseHandler(
    private val repository: AMT4010Repository,
    private val emitter: ObservableEmitter<ConnectionResponse>
) : (IntArray) -> Unit {

    override fun invoke(it: IntArray) {
        Timber.tag("Connection")
            .d("return value: ${it.toList().toHexString()}  mode: ${repository.connectionMode}")

        // Parsing and emitting the ConnectionResponse are left to the repository, which gets this
        // handler's emitter.
        repository.parseConnectionResponse(it, emitter)
    }
}
