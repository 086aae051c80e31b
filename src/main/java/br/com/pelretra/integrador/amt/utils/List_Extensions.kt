package br.com.pelretra.integrador.amt.utils

import kotlin.math.pow

// XOR of all values, with the low byte inverted
fun List<Int>.checkSum() = 0xff.xor(this.fold(0) { acc, i -> acc.xor(i) })

/**
 * Each value is cut to its low byte before conversion.
 */
fun List<Int>.toHexString(): String {
    return this.map { it.toByte() }.toByteArray().toHexString()
}

/**
 * Index 0 is the least significant bit, so [true, false, true] gives 5.
 */
fun List<Boolean>.parseToInt(): Int {
    return this
        .map { if (it) 1 else 0 }
        .mapIndexed { index, i ->
            i * 2.toDouble().pow(index).toInt()
        }.sum()
}
