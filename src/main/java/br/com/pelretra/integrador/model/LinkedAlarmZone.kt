/*
 * Pairs an alarm sector with an optional camera id, and counts as associated exactly when that id
 * is set.
 */
package br.com.pelretra.integrador.model

import br.com.pelretra.integrador.amt.models.sector.Sector

data class LinkedAlarmZone(
    var sector: Sector,
    var cameraId: Int?
) {
    val associated: Boolean
        get() {
            return this.cameraId != null
        }

    override fun toString(): String {
        return "Sector: ${sector.name} CameraID: $cameraId"
    }
}
