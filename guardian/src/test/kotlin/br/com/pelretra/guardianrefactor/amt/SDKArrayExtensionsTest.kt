/*
 * Checks that `leftShift` rotates an array in place by the shift modulo its size: 7 on five
 * elements moves two places, and 5 changes nothing.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.amt.sdk.extensions.leftShift
import org.junit.Assert.assertArrayEquals
import org.junit.Test

class SDKArrayExtensionsTest {

    @Test
    fun leftShiftRotatesByTheRemainderOfTheSize() {
        val frame = arrayOf(1, 2, 3, 4, 5)
        frame.leftShift(7)
        assertArrayEquals(arrayOf(3, 4, 5, 1, 2), frame)
        frame.leftShift(5)
        assertArrayEquals(arrayOf(3, 4, 5, 1, 2), frame)
    }
}
