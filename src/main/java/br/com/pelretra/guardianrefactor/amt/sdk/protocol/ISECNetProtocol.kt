/*
 * Builds the int arrays sent to an alarm panel and checks the panel's replies. Most builders put a
 * command byte and its arguments into an array and pass it to assembleIsec. That method frames it
 * with a length, the ISEC_PROGRAM identifier, the user password between two delimiters, and a
 * checksum. assembleSendUsersName builds its own unframed packet instead. The nested enums supply
 * the byte values, and the two success checks turn a reply array into a Result, failing when the
 * panel reports it is connected to another device.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.protocol

import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetResponse
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetServerResponse
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.checkSum
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.parseToInt
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toFixedInt
import br.com.pelretra.guardianrefactor.amt.sdk.helpers.BitwiseHelper
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError
import br.com.pelretra.guardianrefactor.amt.sdk.response.Result

object ISECNetProtocol {
    /**
     * Written before the password and again after the command bytes in every assembleIsec packet.
     */
    private const val DELIMITER = 33

    /**
     * ISEC_PROGRAM is the frame identifier that assembleIsec inserts itself, not a command passed
     * in by the builders.
     */
    enum class Commands(val value: Int) {
        ISEC_PROGRAM(0xe9),
        READ_EEPROM(0x12),
        IDENTIFY(0x11),
        GET_PARTIAL_STATUS(0x5a),
        GET_COMPLETE_STATUS(0x5b),
        GET_COMPLETE_INFO(0x5d),
        ACTIVATE_CENTRAL(0x41),
        DEACTIVATE_CENTRAL(0x44),
        BYPASS(0x42),
        SIREN_OFF(0x63),
        SIREN_ON(0x43),
        PANIC(0x45),
        PGM(0x50),
        GET_EEPROM_BYTES(0x5c)
    }

    enum class PanicType(val value: Int) {
        SILENT(0x00),
        AUDIBLE(0x01),
        MEDICAL_EMERGENCY(0x02),
        FIRE(0x03)
    }

    enum class PgmSubcommand(val value: Int) {
        PGM_ON(0x4c),
        PGM_OFF(0x44)
    }

    enum class PgmOutput(val value: Int) {
        OUTPUT_1(0x31),
        OUTPUT_2(0x32),
        OUTPUT_3(0x33),
        OUTPUT_4(0x34),
        OUTPUT_5(0x35),
        OUTPUT_6(0x36),
        OUTPUT_7(0x37),
        OUTPUT_8(0x38),
        OUTPUT_9(0x39),
        OUTPUT_10(0x3a),
        OUTPUT_11(0x3b),
        OUTPUT_12(0x3c),
        OUTPUT_13(0x3d),
        OUTPUT_14(0x3e),
        OUTPUT_15(0x3f),
        OUTPUT_16(0x40),
        OUTPUT_17(0x41),
        OUTPUT_18(0x42),
        OUTPUT_19(0x43);

        companion object {
            /**
             * Reverse lookup from wire value to constant; fromInt returns null for a value no
             * output uses, such as 0x30 or 0x44.
             */
            private val map = values().associateBy(PgmOutput::value)

            fun fromInt(type: Int) = map[type]
        }
    }

    enum class CentralPartitions(val value: Int) {
        PARTITION_A(0x41),
        PARTITION_B(0x42),
        PARTITION_C(0x43),
        PARTITION_D(0x44),
        STAY(0x50);

        companion object {
            private val map = values().associateBy(CentralPartitions::value)

            /**
             * Takes a zero-based index, not a wire value: 0 gives PARTITION_A (0x41), 3 gives
             * PARTITION_D (0x44), and 4 looks up 0x45 and gives null.
             */
            fun fromInt(type: Int) = map[type + 0x41]
        }
    }

    fun assemblePGMControlPacket(subcommand: PgmSubcommand, output: PgmOutput, userPassword: String): IntArray =
        assembleIsec(arrayOf(Commands.PGM.value, subcommand.value, output.value), userPassword)

    fun assembleGetCompleteStatusCommand(userPassword: String) = assembleIsec(arrayOf(Commands.GET_COMPLETE_STATUS.value), userPassword)

    fun assembleGetPartialStatusCommand(userPassword: String) = assembleIsec(arrayOf(Commands.GET_PARTIAL_STATUS.value), userPassword)

    fun assembleGetCompleteInfoCommand(userPassword: String) = assembleIsec(arrayOf(Commands.GET_COMPLETE_INFO.value), userPassword)

    fun assembleActivateCentralCommand(userPassword: String, index: Int? = null, isStay: Boolean = false) =
        mutableListOf(Commands.ACTIVATE_CENTRAL.value)
            .apply {
                // A partition byte is added only when index maps through
                // CentralPartitions.fromInt, so a null or unmatched index sends no partition;
                // STAY, when requested, comes after any partition byte.
                index?.let { CentralPartitions.fromInt(it)?.let { value -> add(value.value) } }
                if (isStay) add(CentralPartitions.STAY.value)
            }
            .toTypedArray()
            .let { assembleIsec(it, userPassword) }

    fun assembleDeactivateCentralCommand(userPassword: String, index: Int? = null) =
        mutableListOf(Commands.DEACTIVATE_CENTRAL.value)
            .apply { index?.let { CentralPartitions.fromInt(it)?.let { value -> add(value.value) } } }
            .toTypedArray()
            .let { assembleIsec(it, userPassword) }

    fun assembleActivatePanicCentralCommand(userPassword: String, panicType: PanicType) =
        assembleIsec(arrayOf(Commands.PANIC.value, panicType.value), userPassword)

    fun assembleTurnOffSirenCentralCommand(userPassword: String) =
        assembleIsec(arrayOf(Commands.SIREN_OFF.value), userPassword)

    fun assembleBypassCommand(userPassword: String, zones: List<Boolean>) =
        mutableListOf<Int>().apply {
            add(Commands.BYPASS.value)
            // Zones are packed eight per value; an empty list sends the BYPASS byte alone.
            addAll(bypassedZonesEncoded(zones))
        }.let { assembleIsec(it.toTypedArray(), userPassword) }

    /**
     * Not framed by assembleIsec and carries no password: four header values, 16 name values and a
     * checksum, 21 values in all.
     */
    fun assembleSendUsersName(userId: Int, userName: String): IntArray {
        val chars = mutableListOf<Int>()
        chars.add(0x13)
        chars.add(0xf1)
        chars.add(2)
        chars.add(userId.toFixedInt())

        // Create user name section
        val nameBytes = userName.toByteArray().take(16)
        // The name is cut at 16 bytes of its UTF-8 encoding, so a multi-byte character can be
        // split; masking with 0xff turns negative signed bytes into 0..255.
        nameBytes.forEach { chars.add(it.toInt() and 0xff) }
        // Fill empty space with 0's
        (nameBytes.size until 16).forEach { chars.add(0) }
        // The checksum covers all 20 values before it.
        chars.add(chars.checkSum())

        return chars.toIntArray()
    }

    /**
     * For password "1234" and the single GET_COMPLETE_STATUS byte, the length is 1 + 4 + 3 = 8. It
     * counts the identifier, both delimiters, the password and the command, but not itself or the
     * checksum, so the packet is 10 values long.
     */
    fun assembleIsec(command: Array<Int>, userPassword: String): IntArray {
        val chars = mutableListOf<Int>()
        // size is the length of command plus the length of user password plus 3 (identifier and both delimiters)
        chars.add((command.size + userPassword.length + 3).toFixedInt())
        // Add Identifier
        chars.add(Commands.ISEC_PROGRAM.value)

        chars.add(DELIMITER)
        // One value per password character, which is why the length uses userPassword.length.
        chars.addAll(userPassword.toList().map { it.toFixedInt() })
        // Concat command bytes
        chars.addAll(command)
        // Another delimiter
        chars.add(DELIMITER)
        // Create checksum code
        chars.add(chars.checkSum().toFixedInt())

        return chars.toIntArray()
    }

    /**
     * Wraps four values (identifier, high part, low part and count) in assembleIsec; numberOfBytes
     * is added as given.
     */
    fun assembleGetEEPROMBytes(address: Short, numberOfBytes: Int, userPassword: String): IntArray {
        val chars = mutableListOf<Int>()

        // Convert word to byte
        val high = BitwiseHelper.extractHigh(address)
        val low = BitwiseHelper.extractLow(address)
        // Add Identifier
        chars.add(Commands.GET_EEPROM_BYTES.value)
        // Add address bytes
        chars.add(high)
        chars.add(low)
        // Add number of bytes to read
        chars.add(numberOfBytes)

        return chars.toTypedArray().let { assembleIsec(it, userPassword) }
    }

    /**
     * Checks run in order. A one-value reply equal to CONNECTED_TO_OTHER_DEVICE fails first.
     * Replies of exactly 46 values or of at least 96 succeed without reading any status byte.
     * Everything else is judged by the value at index 2.
     */
    fun isCommandResponseSuccess(bytes: IntArray): Result<Boolean, AlarmError> {
        // Verify if alarm panel is connected to other device
        if (bytes.size == 1) {
            if (bytes.getOrNull(0) == ISECNetServerResponse.CONNECTED_TO_OTHER_DEVICE.hexValue)
                return Result.Failure(AlarmError.CommandError(AlarmError.CommandErrorType.CONNECTED_TO_OTHER_DEVICE))
        }

        if (bytes.size == 46) return Result.Success(true)
        if (bytes.size >= 96) return Result.Success(true)

        // A reply shorter than three values, including a one-value reply with any other code, has
        // no index 2 and becomes UNKNOWN_ERROR.
        val response = bytes.getOrNull(2).parseCommandResponse()
        return if (response == ISECNetResponse.SUCCESS) {
            Result.Success(true)
        } else {
            Result.Failure(AlarmError.CommandError(response.error))
        }
    }

    /**
     * Unlike isCommandResponseSuccess, any third value other than INVALID_COMMAND counts as
     * success. After the connection check, only that code or a reply shorter than three values
     * fails.
     */
    fun isEEPROMReadSuccess(bytes: IntArray): Result<Boolean, AlarmError> {
        // Verify if alarm panel is connected to other device
        if (bytes.size == 1) {
            if (bytes.getOrNull(0) == ISECNetServerResponse.CONNECTED_TO_OTHER_DEVICE.hexValue)
                return Result.Failure(AlarmError.CommandError(AlarmError.CommandErrorType.CONNECTED_TO_OTHER_DEVICE))
        }

        val byte = bytes.getOrNull(2)
        return when {
            byte == ISECNetResponse.INVALID_COMMAND.hexValue -> Result.Failure(
                AlarmError.CommandError(AlarmError.CommandErrorType.INVALID_COMMAND)
            )
            byte == null -> Result.Failure(
                AlarmError.CommandError(AlarmError.CommandErrorType.UNKNOWN_ERROR)
            )
            else -> Result.Success(true)
        }
    }

    /**
     * A missing status value becomes UNKNOWN_ERROR instead of being looked up.
     */
    private fun Int?.parseCommandResponse() = this?.let { ISECNetResponse.from(it) } ?: ISECNetResponse.UNKNOWN_ERROR

    /**
     * Groups zones by index / 8, so 10 zones give a group of 8 and a group of 2. Each group
     * becomes one value through parseToInt and then toFixedInt, with the bit order set by
     * parseToInt.
     */
    private fun bypassedZonesEncoded(zones: List<Boolean>) =
        zones.withIndex()
            .groupBy { it.index / 8 }
            .map { listOf<Boolean>().plus(it.value.map { value -> value.value }) }
            .map { it.parseToInt() }
            .map { it.toFixedInt() }
}
