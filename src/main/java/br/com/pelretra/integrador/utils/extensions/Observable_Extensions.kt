/*
 * Passes the first count items straight through, then only the latest item of each interval.
 * publish shares one upstream subscription between both branches, so with count 3 the first three
 * arrive at once and later ones at most once per interval.
 */
package br.com.pelretra.integrador.utils.extensions

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

fun <T : Any> Observable<T>.throttleLastAfter(count: Long, intervalDuration: Long, unit: TimeUnit): Observable<T> {
    return this.publish {
        it.take(count)
            .concatWith(
                it
                .throttleLast(intervalDuration, unit))
    }
}
