/*
 * Accepts errors from the keep-alive stream, including null ones, and does nothing with them.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.functions.Consumer

internal object KeepConnectionAliveErrorConsumer : Consumer<Throwable?> {

    override fun accept(e: Throwable?) {}

}
