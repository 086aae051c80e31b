/*
 * Checks the byte-level rules of the alarm panel protocols on their own, with no panel or network
 * involved. It covers the classic frames, the relay connect frame and the V2 frames, and the
 * parsers for server replies, partial status, fence user names and source ids. Each test builds a
 * frame or a canned reply through the SDK helpers and compares fixed positions against literal
 * bytes. The checksum is verified as the `checkSum` of every byte before it, so a change to how
 * frames are laid out shows up in several tests at once.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.amt.models.AlarmConnectionModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmConnections
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetServerResponse
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.checkSum
import br.com.pelretra.guardianrefactor.amt.sdk.helpers.ISECNetParserHelper
import br.com.pelretra.guardianrefactor.amt.sdk.helpers.ISECNetV2ParseHelper
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.sdk.protocol.ISECNetProtocol
import br.com.pelretra.guardianrefactor.amt.sdk.protocol.ISECNetServerProtocol
import br.com.pelretra.guardianrefactor.amt.sdk.protocol.ISECNetV2Protocol
import br.com.pelretra.guardianrefactor.amt.sdk.protocol.ISECNetV2ServerProtocol
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError
import br.com.pelretra.guardianrefactor.amt.sdk.response.Result
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The protocol rules the alarm jobs rest on: frames, checksums, status parsing and error replies.
 */
class AlarmProtocolRulesTest {

    /**
     * Pulls the reason out of a failed command. A `Success`, or any error other than
     * `CommandError`, throws `ClassCastException`, so the test fails rather than asserting.
     */
    private fun commandError(result: Result<Boolean, AlarmError>) =
        ((result as Result.Failure).error as AlarmError.CommandError).reason

    @Test
    fun checksumIsTheInvertedXorOfEveryByte() {
        // With no bytes the XOR stays 0 and its inversion gives 0xFF. With 0x01 and 0xFB the XOR
        // is 0xFA, and 0xFA xor 0xFF is 0x05.
        assertEquals(0xFF, emptyList<Int>().checkSum())
        assertEquals(0x01 xor 0xFB xor 0xFF, listOf(0x01, 0xFB).checkSum())
    }

    @Test
    fun isecFrameCarriesLengthPasswordCommandAndChecksum() {
        val frame = ISECNetProtocol.assembleGetPartialStatusCommand("1234")
        // [len, E9, '!', 1 2 3 4, 5A, '!', ck]
        assertArrayEquals(intArrayOf(8, 0xE9, 0x21, 0x31, 0x32, 0x33, 0x34, 0x5A, 0x21), frame.copyOf(9))
        // The checksum at index 9 is computed over the nine bytes before it, so a frame's last
        // byte never feeds its own checksum.
        assertEquals(frame.copyOf(9).toList().checkSum(), frame[9])
    }

    @Test
    fun armingAPartitionInStayAddsThePartitionThenTheStayByte() {
        val frame = ISECNetProtocol.assembleActivateCentralCommand("1234", 1, isStay = true)
        // Indices 7 to 9 follow the seven bytes of length, command, separator and the four
        // password digits.
        assertEquals(listOf(0x41, 0x42, 0x50), frame.toList().subList(7, 10))
    }

    @Test
    fun bypassPacksEightZonesPerByte() {
        // Zones 2 and 9 are set, so the first byte has bit 2 set (0x04) and the second has bit 1
        // set (0x02).
        val zones = List(10) { it == 2 || it == 9 }
        val frame = ISECNetProtocol.assembleBypassCommand("1234", zones)
        assertEquals(listOf(0x42, 0x04, 0x02), frame.toList().subList(7, 10))
    }

    @Test
    fun relayConnectIsEncryptedWithTheKeyAfterTheChecksum() {
        // The same model is framed twice, once with key 0 and once with key 0x5A.
        val model = AlarmConnectionModel("001A3F004010", "0123456789ABCDEF", "1234", "", "", "", AlarmConnections(true, false))
        // Key 0 leaves every byte unchanged under XOR, so this is the plain frame the encrypted
        // one is compared against.
        val plain = ISECNetServerProtocol.assembleConnectionCommand(model, 0, ISECNetServerProtocol.ConnectionType.ETHERNET)
        val encrypted = ISECNetServerProtocol.assembleConnectionCommand(model, 0x5A, ISECNetServerProtocol.ConnectionType.ETHERNET)
        assertEquals(0x12, plain[0])
        assertEquals(0xE5, plain[1])
        assertEquals(plain.copyOf(plain.size - 1).toList().checkSum(), plain.last())
        // Every byte, including the checksum, is XORed with the key, so the checksum is taken over
        // the plain bytes before encryption.
        assertArrayEquals(plain.map { it xor 0x5A }.toIntArray(), encrypted)
    }

    @Test
    fun serverRepliesMapToConnectionResults() {
        // The same four-byte reply both maps to `SUCCESS_ETHERNET` and gives the firmware text
        // "5.0", while a lone 0xE4 means the central is not connected.
        assertEquals(ISECNetServerResponse.SUCCESS_ETHERNET, ISECNetServerProtocol.parseServerResponse(intArrayOf(0x45, 0x35, 0x2E, 0x30), false))
        assertEquals(ISECNetServerResponse.CENTRAL_NOT_CONNECTED, ISECNetServerProtocol.parseServerResponse(intArrayOf(0xE4), false))
        assertEquals("5.0", ISECNetServerProtocol.parseGPRSFirmwareVersion(intArrayOf(0x45, 0x35, 0x2E, 0x30)))
    }

    @Test
    fun isecErrorRepliesBecomeCommandErrors() {
        // The reply is length, command and a status byte: 0xFE counts as success, 0xE1 as a wrong
        // password and 0xE4 as open zones.
        assertTrue(ISECNetProtocol.isCommandResponseSuccess(intArrayOf(2, 0xE9, 0xFE, 0)) is Result.Success)
        assertEquals(AlarmError.CommandErrorType.INCORRECT_PASSWORD, commandError(ISECNetProtocol.isCommandResponseSuccess(intArrayOf(2, 0xE9, 0xE1, 0))))
        assertEquals(AlarmError.CommandErrorType.OPEN_ZONES, commandError(ISECNetProtocol.isCommandResponseSuccess(intArrayOf(2, 0xE9, 0xE4, 0))))
    }

    @Test
    fun partialStatusGivesModelFirmwareZonesAndState() {
        // The buffer starts zeroed, and only the positions the parser reads for these assertions
        // are filled in.
        val bytes = IntArray(ISECNetParserHelper.PARTIAL_STATUS_LENGHT)
        bytes[0] = 44
        bytes[1] = 0xE9
        bytes[8] = 0x04 // zone 3 open
        bytes[14] = 0x02 // zone 2 bypassed
        bytes[20] = AlarmModel.AMT_2018_E_EG.hexValue
        bytes[21] = 0x77
        bytes[23] = 0x03 // both halves armed
        // Five bytes copied in from index 25, which no assertion below reads.
        intArrayOf(10, 30, 17, 12, 26).copyInto(bytes, 25)
        val status = ISECNetParserHelper.parsePartialStatusResponse(bytes)
        assertEquals(AlarmModel.AMT_2018_E_EG, status.model)
        assertEquals("7.7", status.cpuFirmwareVersion)
        assertEquals(AlarmState.ACTIVATED, status.generalState)
        // Bit 2 of byte 8 marks the zone at index 2 open, and bit 1 of byte 14 marks the zone at
        // index 1 bypassed.
        assertTrue(status.sectors!![2]!!.isOpen)
        assertTrue(status.sectors!![1]!!.isBypassed)
    }

    @Test
    fun v2FrameHasHeaderSizeCommandPayloadAndChecksum() {
        // The list (0, 7) lands at positions 2 and 3. A two-byte size of 4 follows, matching the
        // four bytes after it (command 0x40 0x1E and payload 0x01 0x01).
        val frame = ISECNetV2Protocol.assembleSystemArmCentralCommand(listOf(0, 7), ISECNetV2Protocol.AlarmOperation.SYSTEM_ARM, 0)
        assertArrayEquals(intArrayOf(0, 0, 0, 7, 0, 4, 0x40, 0x1E, 0x01, 0x01), frame.copyOf(10))
        assertEquals(frame.copyOf(10).toList().checkSum(), frame[10])
    }

    @Test
    fun v2AuthorisationSendsZeroAsTen() {
        val frame = ISECNetV2ServerProtocol.assembleAuthCmd("1024", listOf(0, 1))
        // The password "1024" goes out digit by digit as 1, 10, 2, 4, with the zero digit sent as
        // ten.
        assertEquals(listOf(3, 1, 10, 2, 4, 0, 0, 0, 1), frame.toList().subList(8, 17))
    }

    @Test
    fun v2NackCarriesTheErrorCode() {
        // A NACK carries its error code at index 8, here 0x27, which maps to `OPEN_ZONES`.
        val nack = intArrayOf(0, 0, 0, 1, 0, 3, 0xF0, 0xFD, 0x27, 0)
        val result = ISECNetV2Protocol.isCommandResponseSuccess(nack)
        assertEquals(AlarmError.CommandErrorType.OPEN_ZONES, commandError(result))
        val ack = intArrayOf(0, 0, 0, 1, 0, 2, 0x40, 0x1E, 0)
        // The ACK is accepted only with the command it answers passed in as well.
        assertTrue(ISECNetV2Protocol.isCommandResponseSuccess(ack, ISECNetV2Protocol.Command.SYSTEM_ARM_DISARM) is Result.Success)
    }

    @Test
    fun fenceUserNamesAreNumberedByTheir16ByteZone() {
        // A 12-byte header, then 23 blocks of 16 bytes filled with spaces (0x20), then one
        // trailing byte.
        val frame = IntArray(12 + 23 * 16 + 1) { if (it < 12) 0 else 0x20 }
        val names = ISECNetV2ParseHelper.parseEletricfierUsersNames(frame, "User")
        // Blank names fall back to the given prefix plus the block's number from 0, which yields
        // 22 names, "User 0" to "User 21".
        assertEquals((0..21).map { "User $it" }, names)
    }

    @Test
    fun v2SourceIdIsReadFromTheAppConnectReply() {
        val reply = intArrayOf(0, 0, 0, 0, 0, 5, 0xFF, 0xF1, 0, 0x12, 0x34, 0)
        // The source id is the two bytes at indices 9 and 10 of the reply.
        assertEquals(listOf(0x12, 0x34), ISECNetV2ServerProtocol.parseSourceID(reply))
    }
}
