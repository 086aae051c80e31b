/*
 * Byte helpers that turn raw buffers into filtered text, split them into fixed-size pieces, test
 * for zero content and read a single byte as bits.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/*
    /---------------------------------------------
    / Byte extensions
    /---------------------------------------------
*/

fun ByteArray.toCleanString(charset: Charset = Charset.forName("UTF-8")): String {
    var returnValue = ""
    try {
        // Only the first 31 bytes are decoded, and the text is trimmed; the two regexes then
        // remove non-ASCII characters and anything that is not a letter, digit, hyphen or slash.
        returnValue = String(copyOfRange(0, minOf(31, size)), charset).trim()
        returnValue = returnValue.replace(Regex("""[^\x00-\x7F]"""), "")
        returnValue = returnValue.replace(Regex("""[^a-zA-Z0-9-/]+"""), "")
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
    }
    return returnValue
}

fun ByteArray.breakIntoChunks(chunkSize: Int): ArrayList<ByteArray> {
    val bytesSize = this.size
    val chunksList = arrayListOf<ByteArray>()
    var i = 0;
    // For 10 bytes and chunkSize 4, this loop copies 0..4 and 4..8 and stops at i = 8; the
    // remainder check then adds 8..10.
    while (i < bytesSize - chunkSize + 1) {
        chunksList.add(this.copyOfRange(i, i + chunkSize))
        i += chunkSize
    }
    if (bytesSize % chunkSize != 0) {
        chunksList.add(this.copyOfRange(chunksList.size * chunkSize, bytesSize))
    }
    return chunksList
}

/**
 * An empty array counts as all zero.
 */
fun ByteArray.isAllZero() = all { it.toInt() == 0 }

/**
 * The eight bits of a byte, most significant first, so IntArray.toInt reads them back.
 */
fun Byte.toBitArray(): IntArray = IntArray(8) { i -> (toInt() shr (7 - i)) and 1 }
