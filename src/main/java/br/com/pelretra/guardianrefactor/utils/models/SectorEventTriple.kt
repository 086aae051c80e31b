/*
 * Groups an alarm id, an event id and a picture index.
 */
package br.com.pelretra.guardianrefactor.utils.models

data class SectorEventTriple(
    var alarmId: Int,
    var eventId: Int,
    var pictureIndex: Int
)
