package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmConnectionResponse
import br.com.pelretra.integrador.amt.utils.toHexString

import timber.log.Timber

/**
 * Turns the raw reply to a sent token into a parsed connection response and passes it to the
 * caller.
 */
internal class SendTokenCallback(private val callback: (AlarmConnectionResponse) -> Unit) : (IntArray) -> Unit {

    override fun invoke(value: IntArray) {
        Timber.tag("SendToken").d("return value: ${value.toList().toHexString()}")
        AMTServerProtocol
                .parseConnectionResponse(value)
                .let(callback)
    }
}
