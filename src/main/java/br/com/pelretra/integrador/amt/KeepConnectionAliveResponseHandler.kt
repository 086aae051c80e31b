/*
 * Turns the server's reply to a keep-alive into a boolean: true when the protocol parser reads it
 * as ACK and false for any other response. The value is emitted only while the emitter has not
 * been disposed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AMT8000Response

import io.reactivex.ObservableEmitter

internal class KeepConnectionAliveResponseHandler(
        private val emitter: ObservableEmitter<Boolean>
) : (IntArray) -> Unit {

    override fun invoke(it: IntArray) {
        val response = AMT8000ServerProtocol.parseResponse(it)
        if (!emitter.isDisposed) emitter.onNext(response == AMT8000Response.ACK)
    }

}
