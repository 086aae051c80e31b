/*
 * Renders byte arrays as uppercase hex, packed or space-separated, and decodes them as UTF-8 text
 * cut at the first control character.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.extensions

import java.util.Formatter
import java.util.Locale

fun ByteArray.toHexString() = Formatter().let { formatter ->
    this.forEach{
        formatter.format("%02x", it)
    }
    formatter.toString().uppercase(Locale.ROOT)
}

fun ByteArray.toHexStringBytes() = Formatter().run {
    this@toHexStringBytes.forEach{
        // %02x on a Byte formats negative values as their unsigned two-digit form, so -1 prints as
        // ff.
        format("%02x ", it)
    }
    toString().uppercase(Locale.ROOT).trim()
}

fun ByteArray.toStringRemovingUnknownChars() = decodeToString().removeUnknownCharsWithLowerCase()
