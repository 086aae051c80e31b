/*
 * Builds the request frames sent to the alarm panel and reads a few fields of its replies. Each
 * implemented builder fills a payload list and passes it, with a Command and a caller-supplied
 * source id, to assemblePackage. assemblePackage lays out destination, source, size and command at
 * the positions named in Ranges, then appends the payload and a checksum. Replies are read at the
 * same positions: the command code at COMMAND and the first payload entry at index 8.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AMT8000ErrorResponse
import br.com.pelretra.integrador.amt.enums.AMT8000Response
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.utils.checkSum
import br.com.pelretra.integrador.amt.utils.to16BitsInt
import br.com.pelretra.integrador.amt.utils.toHexString
import br.com.pelretra.integrador.amt.utils.toTwoBytesInt

import timber.log.Timber

object AMT8000Protocol {
    /**
     * Two-zero source id for frames built before the panel has supplied one, such as the server
     * connect and app connect frames in AMT8000ServerProtocol.
     */
    val EMPTY_SOURCE_ID = intArrayOf(0, 0).toList()
    const val DEFAULT_FRAGMENT_INDEX = 1
    /**
     * Default pictureNumber of assembleRequestSensorPictureCommand.
     */
    const val DEFAULT_PICTURE_INDEX = 0

    /**
     * Index ranges of the header fields, both in frames built by assemblePackage and in replies.
     * The payload therefore starts at index 8, which is why the parse methods read response[8].
     */
    enum class Ranges(val value: IntRange) {
        DESTINATION (0 .. 1),
        SOURCE(2 .. 3),
        SIZE(4 .. 5),
        COMMAND( 6 .. 7)
    }

    /**
     * Client type sent in the server connect payload; assembleAuthCmd sends it reduced by one.
     */
    enum class Type(val value: Int) {
        ANDROID(4)
    }

    /**
     * 16-bit command codes. assemblePackage splits each value with toTwoBytesInt into the COMMAND
     * positions, and replies are matched by recombining those two positions with to16BitsInt.
     */
    enum class Command(val value: Int) {
        CONNECT(0x30F6),
        APP_CONNECT(0xFFF1),
        AUTHORIZE(0xF0F0),
        KEEP_ALIVE(0xF0F7),
        DISCONNECT(0xF0F1),
        SYSTEM_ARM_DISARM(0x401E),
        ALARM_PANEL_STATUS(0x0B4A),
        PANIC_ALARM(0x401A),
        TURN_OFF_SIREN(0x4019),
        BYPASS_ZONE(0x401F),
        REQUEST_PICTURE(0x0BB0),
        ZONES_NAME(0x33E0),
        USERS_NAME(0x32E0),
        SYNC_USERS_NAME(0x21F1),
        CONNECTION_MODE(0x0B71),
        PGM_STATUS(0x0B70),
        WIRELESS_DEVICE_SIGNAL_LEVEL(0x0B73),
        PGM_ON_OFF(0x45AF),
        PGMS_NAME(0x35E0)
    }

    /**
     * Second payload entry of SYSTEM_ARM_DISARM frames, after the leading 255.
     */
    enum class AlarmOperation(val value: Int) {
        SYSTEM_DISARM(0),
        SYSTEM_ARM(1),
        ARM_STAY(2),
        FORCE_ARM(3)
    }

    /**
     * Sent as the only payload entry of PANIC_ALARM frames.
     */
    enum class PanicType(val value: Int) {
        SILENT(0),
        AUDIBLE(1),
        FIRE(2),
        MEDICAL_EMERGENCY(3)
    }

    enum class CentralPartition(val value: Int) {

    }

    fun readEEPROM(address: Short, numberOfBytes: Short): Array<Int> {
        TODO()
    }

    /**
     * Frame layout: two zero destination entries, the two sourceID entries, the body size, then
     * the body (command code plus payload), then one checksum entry computed over everything
     * before it. sourceID must have two entries, or the later fields shift away from the Ranges
     * positions.
     */
    fun assemblePackage(command: Command, payload: List<Int>, sourceID: List<Int>): IntArray {
        val packet = mutableListOf<Int>()
        packet.addAll(listOf(0, 0))
        packet.addAll(sourceID)
        val body = mutableListOf<Int>()
        body.addAll(command.value.toTwoBytesInt())
        body.addAll(payload)
        // The size is taken after the body is complete, so it counts the command entries plus the
        // payload but not the header or checksum. For the arm command the payload is [255, 1], so
        // the size is the command entries plus 2.
        packet.addAll(body.size.toTwoBytesInt())
        packet.addAll(body)
        // checkSum runs before the checksum is appended, so it covers the header and body only.
        packet.add(packet.checkSum())
        // Every built frame is logged in hex under this tag.
        Timber.tag("AuthPackage").d(packet.toHexString())
        return packet.toIntArray()
    }

    fun assembleIdentifyCommand(bufferPassword: String): Array<Int>? {
        TODO()
    }

    fun assembleConnectionStatus(account: String, command: Int): Array<Int> {
        TODO()
    }

    fun assembleGetStatusCommand(sourceID: List<Int>): IntArray {
        // The status request carries no payload, so its frame is header, command code and
        // checksum.
        return assemblePackage(Command.ALARM_PANEL_STATUS, mutableListOf(), sourceID)
    }

    /**
     * Arm, partial arm and disarm share one layout: 255 followed by an AlarmOperation value. Only
     * the operation differs between them: 1, 2 or 0.
     */
    fun assembleActivateCentralCommand(sourceID: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(255)
        payload.add(AlarmOperation.SYSTEM_ARM.value)
        return assemblePackage(Command.SYSTEM_ARM_DISARM, payload, sourceID)
    }

    fun assemblePartialActivateCentralCommand(sourceID: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(255)
        payload.add(AlarmOperation.ARM_STAY.value)
        return assemblePackage(Command.SYSTEM_ARM_DISARM, payload, sourceID)
    }

    fun assembleDeactivateCentralCommand(sourceID: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(255)
        payload.add(AlarmOperation.SYSTEM_DISARM.value)
        return assemblePackage(Command.SYSTEM_ARM_DISARM, payload, sourceID)
    }

    /**
     * The payload is the PGM index as given, then 1 for on or 0 for off; the index is not
     * range-checked here.
     */
    fun assemblePGMControlPacket(sourceID: List<Int>, pgmIndex: Int, pgmState: Boolean): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(pgmIndex)
        payload.add(if (pgmState) 0x01 else 0x00)
        return assemblePackage(Command.PGM_ON_OFF, payload, sourceID)
    }

    /**
     * After a leading 255 comes one entry per zone in list order, 1 for bypassed and 0 otherwise,
     * so the payload grows with the list. For example, [false, true] gives [255, 0, 1].
     */
    fun assembleBypassCommand(sourceID: List<Int>, zones: List<Boolean>): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(255)
        payload.addAll(zones.map{ z -> if (z) 0x01 else 0x00})

        return assemblePackage(Command.BYPASS_ZONE, payload, sourceID)
    }

    private fun bypassedZonesEncoded(zones: List<Boolean>): Collection<Int> {
        TODO()
    }

    /**
     * Siren off sends the single payload entry 255.
     */
    fun assembleSirenOffCommand(sourceID: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(255)

        return assemblePackage(Command.TURN_OFF_SIREN, payload, sourceID)
    }

    fun assembleSirenOnCommand(): IntArray {
        TODO()
    }

    fun assemblePanicCommand(sourceID: List<Int>, panicType: PanicType): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(panicType.value)
        return assemblePackage(Command.PANIC_ALARM, payload, sourceID)
    }

    /**
     * The payload order differs from the parameter order: two entries for eventIndex, then
     * pictureNumber, then fragmentIndex.
     */
    fun assembleRequestSensorPictureCommand(sourceID: List<Int>, eventIndex: Int, fragmentIndex: Int, pictureNumber: Int = DEFAULT_PICTURE_INDEX): IntArray {
        val payload = mutableListOf<Int>()
        payload.addAll(eventIndex.toTwoBytesInt())
        payload.add(pictureNumber)
        payload.add(fragmentIndex)
        return assemblePackage(Command.REQUEST_PICTURE, payload, sourceID)
    }

    /**
     * Zone indices go into the payload unchanged and unchecked; an empty list sends the command
     * with no payload.
     */
    fun assembleGetSectorsNameCommand(sourceID: List<Int>, zones: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        payload.addAll(zones)
        return assemblePackage(Command.ZONES_NAME, payload, sourceID)
    }

    /**
     * Same layout as assembleGetSectorsNameCommand, filled with user indices.
     */
    fun assembleGetUsersNameCommand(sourceID: List<Int>, users: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        payload.addAll(users)
        return assemblePackage(Command.USERS_NAME, payload, sourceID)
    }

    /**
     * Same layout as assembleGetSectorsNameCommand, filled with PGM indices.
     */
    fun assembleGetPgmsNameCommand(sourceID: List<Int>, pgms: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        payload.addAll(pgms)
        return assemblePackage(Command.PGMS_NAME, payload, sourceID)
    }

    /**
     * Payload: 0x02, the user id, then the name as exactly 17 entries.
     */
    fun assembleSendUsersName(sourceID: List<Int>, userId: Int, userName: String): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(0x02)
        payload.add(userId)
        // Kotlin toByteArray encodes as UTF-8, and take(17) cuts by byte, so a name with multibyte
        // characters can be cut inside a character.
        val nameBytes = userName.toByteArray().take(17)
        // Masking turns signed bytes into 0..255; for example, byte -61 becomes 195.
        nameBytes.forEach { payload.add(it.toInt() and 0xFF) }
        // The range is inclusive, so a name shorter than 17 bytes is space-padded to 17: "Ana"
        // gets 14 spaces. Names of 17 or more bytes get no padding and are cut to 17 bytes.
        for (i in nameBytes.size..16) {
            payload.add(0x20)
        }
        return assemblePackage(Command.SYNC_USERS_NAME, payload, sourceID)
    }

    /**
     * Sends the WIRELESS_DEVICE_SIGNAL_LEVEL command with the single payload entry 0x06.
     */
    fun assembleGetAlarmPgm(sourceID: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(0x06)
        return assemblePackage(Command.WIRELESS_DEVICE_SIGNAL_LEVEL, payload, sourceID)
    }

    fun assembleGetPgmStatus(sourceID: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        return assemblePackage(Command.PGM_STATUS, payload, sourceID)
    }

    /**
     * Reads the command code from positions 6..7 of the reply. Every code except NACK counts as
     * success, including a code that AMT8000Response.from maps to null. A reply shorter than 8
     * entries makes slice throw.
     */
    fun isResponseSuccess(response: IntArray): Boolean {
        if (AMT8000Response.from(response.slice(Ranges.COMMAND.value).to16BitsInt()) != AMT8000Response.NACK) {
            return true
        } else {
            return false
        }
    }

    fun parseResponse(response: IntArray): AlarmResponse {
        TODO()
    }

    /**
     * Reads the error code from index 8, the first payload entry; a reply shorter than 9 entries
     * throws ArrayIndexOutOfBoundsException.
     */
    fun parseErrorResponse(response: IntArray): AMT8000ErrorResponse {
        return AMT8000ErrorResponse.from(response[8])
    }
}
