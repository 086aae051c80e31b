/*
 * IntArray helpers that map values through toFixedInt, slice, hex-format, or expand each element
 * into its low eight bits as booleans.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.extensions

import okhttp3.internal.toHexString

fun IntArray.toFixedTypedArray(): Array<Int> = this.map { it.toFixedInt() }.toTypedArray()

/**
 * An empty range yields an empty list without calling slice.
 */
fun IntArray.fixedSlice(indices: IntRange) = if (!indices.isEmpty()) slice(indices) else emptyList<Int>()

fun IntArray.toHexToString() = this.map { it.toHexString() }.toString()

/**
 * Output has eight booleans per element, least significant bit first; bits above the lowest byte
 * are dropped.
 */
fun IntArray.parseToBooleanList(): List<Boolean> {
    val parsedList = mutableListOf<Boolean>()
    this.forEach { value ->
        parsedList.addAll(value.parseToBooleanList())
    }
    return parsedList
}

@JvmName("parseIntArrayToBooleanList")
fun parseToBooleanList(bytes: IntArray) = bytes.parseToBooleanList()
