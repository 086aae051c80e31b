/*
 * Byte helpers giving the unsigned int value and an uppercase two-digit hex string.
 */
package br.com.pelretra.integrador.amt.utils

fun Byte.toPositiveInt() = toInt() and 0xFF
fun ByteArray.toHexString(): String = joinToString("") { "%02X".format(it) }
