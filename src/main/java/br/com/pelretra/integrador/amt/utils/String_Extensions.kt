/*
 * Parses hex text into a sequence of byte values.
 */
package br.com.pelretra.integrador.amt.utils

import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper

fun String.hexToIntArray(): Array<Int> {
    // Odd-length input gets a leading zero, so "ABC" becomes "0ABC" and parses as two bytes.
    val evenLengthHexString = if (length % 2 != 0) {
        "0".plus(this)
    } else {
        this
    }

    return evenLengthHexString
        .hexToByteArray()
        .map { IntegerWrapper(it).value }
        .toTypedArray()
}

fun String.hexToByteArray() = ByteArray(length / 2) { substring(it * 2, (it * 2) + 2).toInt(16).toByte() }
