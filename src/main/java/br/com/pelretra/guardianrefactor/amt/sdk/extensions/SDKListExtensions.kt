/*
 * List helpers for panel frames: hex output, XOR encoding and checksum, and bit packing.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.extensions

import kotlin.math.pow

fun List<Int>.toHexStringBytes(): String = this.map { it.toByte() }.toByteArray().toHexStringBytes()

fun List<Int>.toEncryptedIntArray(xorKey: Int): IntArray = map { it.xor(xorKey) }.toIntArray()

fun List<Int>.checkSum(): Int {
    var sum = 0
    forEach {
        sum = sum xor it
    }
    // The XOR of all elements is inverted in the low byte: [0x01, 0x02] gives 0x03 xor 0xFF =
    // 0xFC; an empty list gives 0xFF.
    return sum xor 0xff
}

fun List<Int>.to16BitsInt() = get(0).and(0xFF).shl(8) or get(1)

fun List<Boolean>.parseToInt(): Int {
    val bits = this.map { if (it) 1 else 0 }

    var value = 0
    val iterator = bits.iterator()
    var index = 0
    while (iterator.hasNext()) {
        val multiplier = when (index++) {
            in Int.MIN_VALUE..-1 -> throw ArithmeticException("Index overflow has happened.")
            else -> iterator.next()
        }
        // Element i contributes 2^i, so [true,false,true] gives 5, the reverse of
        // Int.parseToBooleanList.
        value += multiplier * 2.0.pow(index - 1).toInt()
    }
    return value
}
