/*
 * String helpers converting hex text to bytes and ints, truncating decoded text, and padding or
 * cutting to a fixed length.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.extensions

/**
 * Odd-length input gets a leading zero, so "ABC" is read as 0A BC.
 */
fun String.hexToIntArray() = (if (length % 2 == 0) this else "0$this").hexToByteArray()
    .map { byte -> byte.toInt().toFixedInt() }
    .toTypedArray()

// Keeps characters up to the first control character or 0xFF
fun String.removeUnknownCharsWithLowerCase(): String {
    var finalString = ""
    for (char in this) {
        if (char > 0x1F.toChar() && char != 0xFF.toChar()) {
            finalString += char
        } else break
    }
    return finalString
}

fun String.hexToByteArray(): ByteArray =
    ByteArray(length / 2).also { array ->
        for (i in array.indices) {
            val index = i * 2
            val byteValue = substring(index, index + 2).toInt(16)
            array[i] = byteValue.toByte()
        }
    }

/**
 * Shorter strings are padded with repeats of character; longer or equal ones are cut to length.
 */
fun String.fillWith(character: String, length: Int) = if (this.length < length) {
    this + character.repeat(length - this.length)
} else substring(0, length)
