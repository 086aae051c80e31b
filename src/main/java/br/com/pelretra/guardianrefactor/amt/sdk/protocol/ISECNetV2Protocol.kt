/*
 * Builds request packets for an alarm panel as integer arrays and checks the panel's replies. Each
 * assemble function builds a payload list for one command and passes it to assemblePackage. That
 * function writes two zero destination entries, the source ID, a size field, the command and
 * payload, and a closing checksum, and can encrypt the result. Replies go through
 * isCommandResponseSuccess, which reads the command field at the indexes in Ranges and, on a
 * mismatch, lets parseErrorResponse map the entry after that field to an error type. The object
 * keeps no mutable state, so the functions can be called in any order.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.protocol

import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetV2ErrorResponse
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetV2Response
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.checkSum
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toEncryptedIntArray
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.to16BitsInt
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toFixedInt
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toTwoBytesInt
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError
import br.com.pelretra.guardianrefactor.amt.sdk.response.Result
import kotlin.ranges.IntRange
import kotlin.text.Charsets

object ISECNetV2Protocol {
    /**
     * Two entries, the same width as the SOURCE range in Ranges.
     */
    val EMPTY_SOURCE_ID = listOf(0x00, 0x00)
    const val DEFAULT_FRAGMENT_INDEX = 0x01

    enum class Type(val value: Int) {
        ANDROID(0x04),
    }

    /**
     * Inclusive index ranges of the header fields in a reply, matching what assemblePackage
     * writes. These offsets only line up when the source ID has exactly two entries, because the
     * size field comes directly after it.
     */
    enum class Ranges(val value: IntRange) {
        DESTINATION(0..1),
        SOURCE(2..3),
        SIZE(4..5),
        COMMAND(6..7),
    }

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
        PGMS_NAME(0x35E0),
        ZONE_PARTITION(0x3A10),
        ZONES_WITH_STAY(0x3A20),
        GET_MAC(0x3FAA),
        ELETRICFIER_NAMES(0x3F12)
    }

    enum class AlarmOperation(val value: Int) {
        SYSTEM_DISARM(0x00),
        SYSTEM_ARM(0x01),
        ARM_STAY(0x02),
        FORCE_ARM(0x03),
    }

    enum class PanicType(val value: Int) {
        SILENT(0x00),
        AUDIBLE(0x01),
        FIRE(0x02),
        MEDICAL_EMERGENCY(0x03),
    }

    /**
     * The size field counts only userBytes, which is the command plus the payload, not the header
     * or the checksum. The checksum is taken over everything before it, including the destination
     * and source, and it is added before encryption, so an encrypted packet carries the plain
     * checksum inside it.
     */
    fun assemblePackage(
        command: Command,
        payload: List<Int>,
        sourceID: List<Int>,
        encryptionKey: Int? = null
    ): IntArray {
        val packet: MutableList<Int> = mutableListOf()
        val userBytes: MutableList<Int> = mutableListOf()

        packet.addAll(listOf(0x00, 0x00))
        packet.addAll(sourceID)


        userBytes.addAll(command.value.toTwoBytesInt())
        userBytes.addAll(payload)
        packet.addAll(userBytes.size.toTwoBytesInt())
        packet.addAll(userBytes)

        val checkSum: Int = packet.checkSum()
        packet.add(checkSum)

        if (encryptionKey !== null) {
            // If toEncryptedIntArray returns null, the unencrypted packet is returned instead.
            return packet.toEncryptedIntArray(encryptionKey) ?: packet.toIntArray()
        }

        return packet.toIntArray()
    }

    fun assembleGetStatusCommand(sourceID: List<Int>): IntArray {
        return assemblePackage(Command.ALARM_PANEL_STATUS, listOf(), sourceID)
    }

    fun assembleSystemArmCentralCommand(
        sourceID: List<Int>,
        operation: AlarmOperation,
        index: Int? = null
    ): IntArray {
        // A given index is sent one higher, so index 0 goes out as 0x01. When no index is given,
        // 0xFF is sent in that slot. The operation code follows.
        val payload: MutableList<Int> = mutableListOf(
            if (index !== null) {
                index + 0x01
            } else {
                0xFF
            },
            operation.value
        )

        return assemblePackage(Command.SYSTEM_ARM_DISARM, payload, sourceID)
    }

    fun assembleSirenOffCommand(sourceID: List<Int>): IntArray {
        return assemblePackage(Command.TURN_OFF_SIREN, listOf(0xFF), sourceID)
    }

    fun assemblePanicCommand(sourceID: List<Int>, panicType: PanicType): IntArray {
        val payload: MutableList<Int> = mutableListOf(
            panicType.value
        )

        return assemblePackage(Command.PANIC_ALARM, payload, sourceID)
    }

    fun assembleBypassCommand(
        sourceID: List<Int>,
        zonesIndex: List<Int>,
        isActivation: Boolean
    ): IntArray {
        val payload = mutableListOf<Int>()
        // Each zone adds an index and flag pair. For example, zones [2, 5] with activation give
        // [2, 1, 5, 1]. An empty list sends the command with no payload.
        zonesIndex.forEach { index ->
            payload.addAll(listOf(index, if (isActivation) 0x01 else 0x00))
        }

        return assemblePackage(Command.BYPASS_ZONE, payload, sourceID)
    }

    fun assembleEletricfierBypassCommand(
        sourceID: List<Int>,
        zonesIndex: List<Int>,
        isActivation: Boolean
    ): IntArray {
        // Unlike assembleBypassCommand, this builds a fixed table of eight flags rather than index
        // pairs.
        val payload = mutableListOf<Int>()

        // INFO: preenche todas posições de setores de 0 a 7
        for (i in 0 ..< 0x08) {
            payload.add(0x00)
        }

        // Each zone index must be in 0..7, or the assignment on this eight-entry list throws.
        // Repeated indexes just write the same flag again.
        zonesIndex.forEach { zoneIndex ->
            payload[zoneIndex] = if (isActivation) 0x01 else 0x00
        }

        // The prepend must run after the flags are set, or every zone index would land one slot
        // off. For example, zones [1, 3] with activation give [0xFF, 0, 1, 0, 1, 0, 0, 0, 0].
        payload.add(0, 0xFF)

        return assemblePackage(Command.BYPASS_ZONE, payload, sourceID)
    }

    fun assembleGetPartitionSectors(sourceID: List<Int>): IntArray {
        val payload: MutableList<Int> = mutableListOf(
            0xFF
        )

        return assemblePackage(Command.ZONE_PARTITION, payload, sourceID)
    }

    fun assembleGetSectorsNameCommand(
        sourceID: List<Int>,
        zones: List<Int>
    ): IntArray {
        return assemblePackage(Command.ZONES_NAME, zones, sourceID)
    }

    fun assembleGetPgmsNameCommand(
        sourceID: List<Int>,
        pgms: List<Int>
    ): IntArray {
        return assemblePackage(Command.PGMS_NAME, pgms, sourceID)
    }

    fun assembleGetUsersNameCommand(
        sourceID: List<Int>,
        users: List<Int>
    ): IntArray {
        return assemblePackage(Command.USERS_NAME, users, sourceID)
    }

    fun assembleSendUsersName(
        sourceID: List<Int>,
        userId: Int,
        userName: String
    ): IntArray {
        // INFO: 17 é o tamanho do bloco onde é armazenado o nome do usuário
        val payload = mutableListOf(
            0x02, // INFO: byte que referencia o valor do cabeçalho
            userId
        )
        val nameBytes = userName.toByteArray(Charsets.UTF_8).take(17)
        // Masking with 0xFF turns Kotlin's signed bytes into 0..255, so UTF-8 bytes above 0x7F do
        // not become negative numbers.
        nameBytes.forEach { byte ->
            payload.add(byte.toInt() and 0xFF)
        }
        // The loop pads with spaces up to 17 by byte count. "Ana" gives 3 name entries plus
        // 14 spaces. A name of 17 or more bytes gets no padding and is cut to 17 bytes.
        for (i in nameBytes.size..16) {
            payload.add(0x20)
        }

        return assemblePackage(Command.SYNC_USERS_NAME, payload, sourceID)
    }

    fun assembleGetSectorsWithStay(sourceID: List<Int>): IntArray {
        val payload: MutableList<Int> = mutableListOf(
            0xFF
        )

        return assemblePackage(Command.ZONES_WITH_STAY, payload, sourceID)
    }

    fun assembleRequestSensorPictureCommand(
        sourceID: List<Int>,
        eventIndex: Int,
        fragmentIndex: Int,
        pictureNumber: Int = 0x00
    ): IntArray {
        // The payload order is the two-entry event index, then the picture number, then the
        // fragment index passed through toFixedInt.
        val payload: MutableList<Int> = mutableListOf()
        payload.addAll(eventIndex.toTwoBytesInt())
        payload.add(pictureNumber)
        payload.add(fragmentIndex.toFixedInt())

        return assemblePackage(Command.REQUEST_PICTURE, payload, sourceID)
    }

    fun assemblePGMControlPacket(
        sourceID: List<Int>,
        pgmIndex: Int,
        pgmState: Boolean
    ): IntArray {
        // The PGM index is sent unchanged, followed by 0x01 for on or 0x00 for off.
        val payload: MutableList<Int> = mutableListOf(
            pgmIndex,
            if (pgmState) 0x01 else 0x00
        )

        return assemblePackage(Command.PGM_ON_OFF, payload, sourceID)
    }

    fun assembleGetAlarmPgm(sourceID: List<Int>): IntArray {
        val payload: MutableList<Int> = mutableListOf(
            0x06 // INFO: PGMs a partir desse index
        )

        return assemblePackage(Command.WIRELESS_DEVICE_SIGNAL_LEVEL, payload, sourceID)
    }

    enum class EletricfierNameType {
        SECTOR,
        USER;

        /**
         * Each name type maps to a fixed four-entry list, which assembleEletricfierGetNamesCommand
         * sends as the whole payload.
         */
        val command: List<Int>
            get() = when (this) {
                SECTOR -> listOf(0x00, 0x00, 0x00, 0x80)
                USER -> listOf(0x04, 0x00, 0x01, 0xA4)
            }
    }

    fun assembleEletricfierGetNamesCommand(
        sourceID: List<Int>,
        type: EletricfierNameType
    ): IntArray {
        val payload = mutableListOf<Int>()

        payload.addAll(type.command)

        return assemblePackage(Command.ELETRICFIER_NAMES, payload, sourceID)
    }


    /**
     * With a command, success means the reply's command field equals that command's value exactly.
     * Without one, any code that ISECNetV2Response.from does not map to NACK counts as success.
     * Every other case goes to parseErrorResponse.
     */
    fun isCommandResponseSuccess(
        response: IntArray,
        command: Command? = null
    ): Result<Boolean, AlarmError> {
        // INFO: tamanho mínimo para conter o cabeçalho
        if (response.size < 8) {
            return Result.Failure(
                AlarmError.CommandError(
                    ISECNetV2ErrorResponse.UNKNOWN_ERROR.error
                )
            )
        }

        // The length check above guarantees that indexes 6 and 7 exist, so this slice always has
        // two entries.
        val commandBytes = response.slice(Ranges.COMMAND.value)
        val commandInt = commandBytes.to16BitsInt()

        val commandResponse = if (command != null) {
            commandInt == command.value
        } else {
            // This local name hides the array parameter only inside this block, so
            // parseErrorResponse still receives the full array.
            val response = ISECNetV2Response.from(commandInt)
            response != ISECNetV2Response.NACK
        }

        return if (commandResponse) {
            Result.Success(true)
        } else {
            parseErrorResponse(response)
        }
    }

    private fun parseErrorResponse(response: IntArray): Result.Failure<AlarmError.CommandError> {
        // The error code is the entry right after the command field. A reply of exactly eight
        // entries has none, so it falls back to UNKNOWN_ERROR.
        val errorCode = response.getOrNull(8)
        val errorType = errorCode?.let {
            ISECNetV2ErrorResponse.from(it).error
        } ?: AlarmError.CommandErrorType.UNKNOWN_ERROR

        return Result.Failure(AlarmError.CommandError(errorType))
    }
}
