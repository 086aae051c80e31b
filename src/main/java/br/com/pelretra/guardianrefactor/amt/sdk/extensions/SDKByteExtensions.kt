/*
 * Reads a byte as unsigned 0..255, then passes it through toFixedInt.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.extensions

fun Byte.toPositiveInt() = toInt().and(0xFF).toFixedInt()
