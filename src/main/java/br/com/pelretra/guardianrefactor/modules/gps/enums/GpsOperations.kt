/*
 * Five named GPS operation kinds, with focusing and removing focus kept separate.
 */
package br.com.pelretra.guardianrefactor.modules.gps.enums

enum class GpsOperations {
    REMOVE,
    GPS_CALLBACK,
    FOCUS,
    REMOVE_FOCUS,
    ERROR,
}
