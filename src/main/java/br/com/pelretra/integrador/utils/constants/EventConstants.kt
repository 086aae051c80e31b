/*
 * String names for two app events; each value equals its constant's name.
 */
package br.com.pelretra.integrador.utils.constants

object EventConstants {
    const val TOKEN_REFRESHED: String = "TOKEN_REFRESHED"
    const val SETTINGS_CLOSED: String = "SETTINGS_CLOSED"
}
