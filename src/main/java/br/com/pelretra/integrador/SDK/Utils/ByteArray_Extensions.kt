/*
 * Turns raw byte buffers into text and splits them into pieces. toCleanString decodes a fixed
 * 31-byte prefix and keeps only uppercase letters and digits. parseString trims both ends and then
 * keeps the leading run that removeUnknownChars accepts. breakIntoChunks copies consecutive slices
 * of the array.
 */
package br.com.pelretra.integrador.SDK.Utils

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

fun ByteArray.toCleanString(charset: Charset = Charset.forName("UTF-8")): String{
    var string = ""
    try {
        // The receiver needs at least 31 bytes, or copyOfRange throws. Trim runs before the
        // filters, so for example " AB-12 x" becomes "AB12".
        string = String(this.copyOfRange(0, 31), charset).trim()
            .replace("[^\\x00-\\x7F]".toRegex(), "")
            .replace("[^A-Z0-9]+".toRegex(), "")
    }catch (e: UnsupportedEncodingException){
        e.printStackTrace()
    }
    return string
}

fun ByteArray.breakIntoChunks(chunkSize: Int): ArrayList<ByteArray> {
    val chunkList = ArrayList<ByteArray>()
    val length = this.size

    var start = 0
    // The loop runs only while a full chunk fits. For a size of 10 and a chunkSize of 4, it copies
    // [0,4) and [4,8) and stops at start 8.
    while (start < length - chunkSize + 1) {
        val end = start + chunkSize
        chunkList.add(this.copyOfRange(start, end))

        start = end
    }

    // The remainder slice begins exactly where the loop stopped. In the example above it copies
    // [8,10), and an exact multiple of the chunk size adds no extra chunk.
    val remainder = length % chunkSize
    //if remainders is there
    if (remainder != 0) {
        chunkList.add( this.copyOfRange(length - remainder, length))
    }
    return chunkList
}

fun ByteArray.parseString(): String{
    var result = ""
    try {
        val charset: Charset = Charset.forName("UTF-8")
        val string = String(this, charset)
        var leftIndex = 0
        var rightIndex = string.length - 1
        var stillSearchingLeft = true
        // The scan first moves leftIndex past characters at or below ' ', then moves rightIndex
        // back the same way. An all-blank string ends with leftIndex at rightIndex+1 and gives "".
        while (leftIndex <= rightIndex) {
            val ch2 = if (stillSearchingLeft) string[leftIndex] else string[rightIndex]
            val charWasNotValid = ch2 <= ' '
            if (stillSearchingLeft) {
                if (charWasNotValid) leftIndex++ else stillSearchingLeft = false
            } else {
                if (charWasNotValid) rightIndex-- else break
            }
        }

        result = string.subSequence(leftIndex, rightIndex + 1).toString()
        // Text is cut at the first lowercase letter or inner space, so "AB12 cd" becomes "AB12".
        result = result.removeUnknownChars()
    }catch (e: UnsupportedEncodingException){
        e.printStackTrace()
    }
    return result
}
