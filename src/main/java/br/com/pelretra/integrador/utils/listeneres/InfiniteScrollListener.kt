/*
 * Single callback signalling that infinite scrolling has been triggered.
 */
package br.com.pelretra.integrador.utils.listeneres

interface InfiniteScrollListener {

    fun onInfiniteScrollTriggered()

}
