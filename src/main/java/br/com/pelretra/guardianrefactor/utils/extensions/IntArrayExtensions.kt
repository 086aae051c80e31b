/*
 * Converts arrays of bits into integers and splits int arrays into fixed-size pieces.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

fun IntArray.toInt(): Int {
    var result: Int = 0
    for (bit in this)
        // Bits are read most significant first, so 1,0,1 gives 5.
        result = (result shl 1) + bit
    return result
}

fun IntArray.toChunks(chunkSize: Int): List<IntArray> {
    require(chunkSize > 0) { "Chunk size must be greater than 0" }
    val chunks = mutableListOf<IntArray>()
    var startIndex = 0
    while (startIndex < size) {
        val endIndex = minOf(startIndex + chunkSize, size)
        // The last chunk may be shorter: five elements with size 2 give chunks of 2, 2 and 1, and
        // an empty array gives no chunks.
        chunks.add(copyOfRange(startIndex, endIndex))
        startIndex = endIndex
    }
    return chunks
}
