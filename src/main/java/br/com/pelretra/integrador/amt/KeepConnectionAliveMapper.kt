/*
 * Maps each timer tick to a fresh observable that sends one keep-alive command through the
 * repository; the tick value itself is not used.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class KeepConnectionAliveMapper(
        private val repository: Amt8000Repository
) : Function<Long, Observable<Boolean>> {

    override fun apply(tick: Long) = Observable.create(KeepConnectionAliveSubscribe(repository))

}
