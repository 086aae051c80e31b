/*
 * Shared defaults for the request interval, priority and number of command retries.
 */
package br.com.pelretra.integrador.amt.utils.constants

object Constants {
    const val DEFAULT_REQUEST_INTERVAL = 10L
    const val DEFAULT_PRIORITY = 4
    const val NUMBER_OF_COMMAND_RETRIES = 3L
}
