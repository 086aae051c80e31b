/*
 * Integer codes that select both streams (0), high (1) or low (2).
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

enum class FetchRecordStreamType(val value: Int){
    BOTH(0),
    HIGH(1),
    LOW(2)
}
