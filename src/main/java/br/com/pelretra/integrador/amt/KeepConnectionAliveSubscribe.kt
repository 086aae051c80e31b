/*
 * On subscription, sends a keep-alive command built from the repository's source ID at priority 2,
 * whereas the relay connection command uses priority 1. The reply goes to
 * KeepConnectionAliveResponseHandler, which emits whether it was an ACK, and failures go to
 * KeepConnectionAliveErrorHandler.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class KeepConnectionAliveSubscribe(
        private val repository: Amt8000Repository
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        repository.sendCommand(
                data = AMT8000ServerProtocol.assembleKeepAliveCmd(repository.sourceID),
                priority = 2,
                callback = KeepConnectionAliveResponseHandler(emitter),
                errorCallback = KeepConnectionAliveErrorHandler(emitter)
        )
    }

}
