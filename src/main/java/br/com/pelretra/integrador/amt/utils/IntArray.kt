/*
 * Splits integers into lists of bit flags and joins two byte values into one 16-bit number.
 */
package br.com.pelretra.integrador.amt.utils

fun IntArray.parseToBooleanList(): List<Boolean> {
    val list = ArrayList<Boolean>()

    for (it in this) {
        list.addAll(it.parseToBooleanList())
    }

    return list
}

/**
 * Reads bits 0 to 7, lowest first, so 5 gives true, false, true, then five false.
 */
fun Int.parseToBooleanList(): List<Boolean> {
    val list = ArrayList<Boolean>()

    list.add(this and 1.shl(0) != 0)
    list.add(this and 1.shl(1) != 0)
    list.add(this and 1.shl(2) != 0)
    list.add(this and 1.shl(3) != 0)
    list.add(this and 1.shl(4) != 0)
    list.add(this and 1.shl(5) != 0)
    list.add(this and 1.shl(6) != 0)
    list.add(this and 1.shl(7) != 0)

    return list
}

// Joins a high byte and a low byte into one 16-bit value
fun List<Int>.to16BitsInt(): Int {
    // The two values are joined as hex text, so [0x12, 0x34] becomes "1234" and then 0x1234.
    return this[0].toString(16).plus(this[1].toString(16).padStart(2, '0')).toInt(16)
}
