/*
 * Two shared numeric values: a Long delay and an Int event-time advance.
 */
package br.com.pelretra.integrador.utils.constants

object Constants {
    const val FRESH_CONNECTION_DELAY: Long = 250

    const val EVENT_TIME_ADVANCE = 7000
}
