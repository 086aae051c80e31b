/*
 * Pins the byte-level rules of three panel protocols. Frames built by IPReceiverProtocol,
 * AMTServerProtocol and AMT8000Protocol are checked field by field and against an XOR checksum.
 * Replies are mapped to result enums, and AlarmModel's firmware and model gates are probed. Each
 * test builds or parses bytes directly, with no shared state.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmConnectionResponse
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The frame, checksum and reply rules the panel jobs rest on. */
class PanelProtocolRulesTest {

    /**
     * Recomputes the trailing checksum: XOR of every byte but the last, each masked to 8 bits,
     * then XOR with 0xFF; bytes 0x01, 0x02 give 0xFF xor 0x03 = 0xFC.
     */
    private fun xorCheck(frame: IntArray) = 0xFF xor frame.dropLast(1).fold(0) { a, b -> a xor (b and 0xFF) }

    @Test
    fun isecCommandFrameCarriesPasswordBetweenDelimitersAndAChecksum() {
        val frame = IPReceiverProtocol.assembleActivateCentralCommand("1234")
        // The password follows 0x21, then command 0x41 and a closing 0x21; copyOf(9) leaves the
        // checksum out.
        assertArrayEquals(intArrayOf(8, 0xE9, 0x21, '1'.code, '2'.code, '3'.code, '4'.code, 0x41, 0x21), frame.copyOf(9))
        assertEquals(xorCheck(frame), frame.last())
    }

    @Test
    fun partialArmNamesThePartitionAfterTheCommand() {
        val frame = IPReceiverProtocol.assemblePartialActivateCentralCommand(listOf(0), "1234")
        // The leading length byte counts everything except itself and the checksum.
        assertEquals(frame[0], frame.size - 2)
        assertEquals(0x41, frame[7])
        assertEquals(0x21, frame[frame.size - 2])
        assertEquals(xorCheck(frame), frame.last())
    }

    @Test
    fun userNameFrameMatchesItsDeclaredLength() {
        val frame = IPReceiverProtocol.assembleSendUsersName(3, "João")
        assertEquals(frame[0], frame.size - 2)
        // UTF-8 writes ã as the two bytes 0xC3 0xA3, so the name takes five bytes, followed by a
        // zero byte.
        assertEquals(listOf(0x4A, 0x6F, 0xC3, 0xA3, 0x6F, 0), frame.slice(4..9))
        assertEquals(xorCheck(frame), frame.last())
    }

    @Test
    fun relayConnectFrameHoldsDeviceIdMacAndConnectionType() {
        val frame = AMTServerProtocol.assembleConnectionCommand(
            "001A3F004010", null, AMTServerProtocol.ConnectionType.ETHERNET, "A1B2C3D4E5F60718"
        )
        assertEquals(0x12, frame[0])
        assertEquals(frame.size - 2, frame[0])
        assertEquals(listOf(0x00, 0x1A, 0x3F, 0x00, 0x40, 0x10), frame.slice(11..16))
        assertEquals(0x45, frame[18])
        // Both sides are masked so only the low eight bits are compared.
        assertEquals(xorCheck(frame) and 0xFF, frame.last() and 0xFF)
    }

    @Test
    fun relayRepliesMapToConnectionResults() {
        val ok = intArrayOf(0x45, '5'.code, '.'.code, '0'.code)
        // A first byte of 0x45 is success, and the bytes after it read as the firmware text "5.0".
        assertEquals(AlarmConnectionResponse.SUCCESS2, AMTServerProtocol.parseConnectionResponse(ok))
        assertEquals("5.0", AMTServerProtocol.parseGprsCpuFirmwareVersion(ok))
        assertEquals(AlarmConnectionResponse.CENTRAL_NOT_CONNECTED, AMTServerProtocol.parseConnectionResponse(intArrayOf(0xE4, 0, 0, 0)))
        assertEquals(AlarmConnectionResponse.UNKOWN_ERROR, AMTServerProtocol.parseConnectionResponse(intArrayOf(0x99, 0, 0, 0)))
    }

    @Test
    fun errorRepliesDependOnTheModel() {
        // The same code 0xE2 means an invalid model on AMT_4010 but an invalid command on
        // AMT_8000.
        assertEquals(AlarmResponse.INCORRECT_PASSWORD, IPReceiverProtocol.parseResponse(intArrayOf(2, 0xE9, 0xE1), AlarmModel.AMT_4010))
        assertEquals(AlarmResponse.INVALID_MODEL, IPReceiverProtocol.parseResponse(intArrayOf(2, 0xE9, 0xE2), AlarmModel.AMT_4010))
        assertEquals(AlarmResponse.INVALID_COMMAND, IPReceiverProtocol.parseResponse(intArrayOf(2, 0xE9, 0xE2), AlarmModel.AMT_8000))
        assertEquals(AlarmResponse.OPEN_ZONES, IPReceiverProtocol.parseResponse(intArrayOf(2, 0xE9, 0xE4)))
    }

    @Test
    fun v2PackageCountsCommandAndPayloadAndEndsWithChecksum() {
        val frame = AMT8000Protocol.assembleActivateCentralCommand(listOf(0x01, 0x02))
        assertEquals(listOf(0, 0, 0x01, 0x02), frame.slice(0..3))
        // Bytes 4 and 5 form a big-endian length of size minus 7: the four leading bytes, the two
        // length bytes and the checksum are not counted.
        assertEquals(frame.size - 7, (frame[4] shl 8) or frame[5])
        assertEquals(listOf(0x40, 0x1E), frame.slice(6..7))
        assertEquals(xorCheck(frame), frame.last())
    }

    @Test
    fun v2NackIsTheOnlyFailure() {
        assertFalse(AMT8000Protocol.isResponseSuccess(intArrayOf(0, 0, 0, 0, 0, 3, 0xF0, 0xFD, 0x27, 0)))
        assertTrue(AMT8000Protocol.isResponseSuccess(intArrayOf(0, 0, 0, 0, 0, 2, 0xF0, 0xFE, 0)))
    }

    @Test
    fun firmwareMustReachTheModelMinimum() {
        // On AMT_4010, 2.9 with 5.0 fails while 3.1 with 2.0 passes, and null with 1.0 passes.
        assertFalse(AlarmModel.AMT_4010.isFirmwareSupported("2.9", "5.0"))
        assertTrue(AlarmModel.AMT_4010.isFirmwareSupported("3.1", "2.0"))
        assertFalse(AlarmModel.AMT_2018_E_EG.isFirmwareSupported("7.0", "3.9"))
        assertTrue(AlarmModel.AMT_4010.isFirmwareSupported(null, "1.0"))
        assertFalse(AlarmModel.AMT_2018.isModelSupported())
        assertTrue(AlarmModel.AMT_8000.isModelSupported())
    }
}
