/*
 * Accepts each keep-alive result, whether true, false or null, and ignores it.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.functions.Consumer

internal object KeepConnectionAliveResultConsumer : Consumer<Boolean?> {

    override fun accept(b: Boolean?) {}

}
