/*
 * Result codes for device registration and removal outcomes, all above 1000.
 */
package br.com.pelretra.integrador.utils.constants

object ResultCodes {
    const val DEVICE_REGISTERED_SUCCESFULLY: Int = 1001
    const val DEVICE_REGISTRATION_FAILED: Int = 1002
    const val DEVICE_REMOVED: Int = 1003
}
