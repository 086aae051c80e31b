/*
 * Splits a non-negative Int into two byte values, high byte first.
 */
package br.com.pelretra.integrador.amt.utils

import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper
import kotlin.math.pow

fun Int.toByteArray(): ByteArray {
    val bytes = ByteArray(2)
    if (this > 2.toDouble().pow(31) || this < 0) {
        throw Throwable("Integer value $this is larger than 2^31")
    }
    // Only the low 16 bits are kept, so 300 gives 0x01 and 0x2C.
    bytes[0] = ((this ushr 8) and 0xff).toByte()
    bytes[1] = (this and 0xff).toByte()
    return bytes
}

fun Int.toTwoBytesInt(): List<Int> {
    return this.toByteArray().map {
        IntegerWrapper(it).value
    }
}
