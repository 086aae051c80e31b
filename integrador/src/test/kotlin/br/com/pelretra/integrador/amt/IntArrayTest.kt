/*
 * Checks two byte helpers: status bytes become eight flags each, and a high and a low byte join
 * into one 16-bit value.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.utils.parseToBooleanList
import br.com.pelretra.integrador.amt.utils.to16BitsInt
import org.junit.Assert.assertEquals
import org.junit.Test

class IntArrayTest {

    @Test
    fun statusBytesGiveEightFlagsEachLowBitFirst() {
        // 5 is 101 in binary, so flags 0 and 2 are set; 0x80 sets only the top bit of the second
        // byte, flag 15.
        val flags = intArrayOf(5, 0x80).parseToBooleanList()
        assertEquals(16, flags.size)
        assertEquals(listOf(true, false, true, false, false, false, false, false), flags.take(8))
        assertEquals(true, flags[15])
    }

    @Test
    fun highAndLowByteJoinIntoOneValue() {
        assertEquals(0x1205, listOf(0x12, 0x05).to16BitsInt())
    }
}
