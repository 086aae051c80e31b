/*
 * Int helpers for the panel's byte encoding: splitting a value into two big-endian bytes,
 * unpacking the low eight bits as booleans, and translating panel character codes to Latin-1
 * codes. Results go through AlarmSDKIntegerWrapper via toFixedInt, which keeps the original value
 * when the wrapper's value is null.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.extensions

import br.com.pelretra.guardianrefactor.amt.sdk.wrappers.AlarmSDKIntegerWrapper
import kotlin.math.pow

fun Int.toFixedInt() = AlarmSDKIntegerWrapper(this).value ?: this

fun Int.parseToBooleanList(): List<Boolean> {
    // bit1 is the least significant bit; bits above the eighth are ignored.
    val bit1 = and(0b00000001) != 0x00;
    val bit2 = and(0b00000010) != 0x00;
    val bit3 = and(0b00000100) != 0x00;
    val bit4 = and(0b00001000) != 0x00;
    val bit5 = and(0b00010000) != 0x00;
    val bit6 = and(0b00100000) != 0x00;
    val bit7 = and(0b01000000) != 0x00;
    val bit8 = and(0b10000000) != 0x00;

    return listOf(
        bit1, bit2, bit3, bit4, bit5, bit6, bit7, bit8
    )
}

fun Int.toByteArray(): ByteArray {
    val bytes = ByteArray(2)
    if (this > 2.0.pow(31) || this < 0) throw Throwable("Integer value $this is larger than 2^31")

    // Big-endian order: 0x1234 gives 0x12 then 0x34.
    bytes[0] = this.shr(8).and(0xFF).toByte()
    bytes[1] = this.and(0xFF).toByte()

    return bytes
}

fun Int.toTwoBytesInt(): List<Int> = this.toByteArray().map { byte -> byte.toInt().toFixedInt() }

// Maps the alarm panel's character codes back to their Latin-1 accented characters
fun Int.parseAlarmChars(): Int {
    val strangeChars = intArrayOf(
        226, 227, 225, 224, 234, 233, 237, 244, 243, 245, 250, 252, 231, 193, 192, 195,
        194, 201, 202, 205, 211, 212, 213, 218, 220, 199, 176, 185, 178, 179
    )
    val apiCodeChar = intArrayOf(
        126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141,
        142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 158, 159, 160, 161
    )

    // A code found in apiCodeChar maps to the same position in strangeChars, e.g. 128 becomes 225;
    // codes not in the table, such as 152, return unchanged.
    if (this > 125) {
        val index = apiCodeChar.indexOf(this)

        if (index > -1) return strangeChars[index]
    }
    return this
}

fun Char.toFixedInt() = code.toFixedInt()

@JvmName("parseIntToBooleanList")
fun parseToBooleanList(value: Int) = value.parseToBooleanList()
