/*
 * Builds the integer frames sent to an alarm panel through an IP receiver and maps the panel's
 * reply codes to AlarmResponse. Most panel commands pass through assembleIsec, which wraps a
 * command list with a length byte, the ISEC_PROGRAM code, the user password between two DELIMITER
 * bytes, and a trailing checksum. readEEPROM and assembleIdentifyCommand instead compute a CRC
 * over an inner message, then put two fixed bytes in front and append a checksum over the whole
 * frame. The enums hold the wire values these builders write.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.utils.BitwiseHelper
import br.com.pelretra.integrador.amt.utils.checkSum
import br.com.pelretra.integrador.amt.utils.parseToInt

internal object IPReceiverProtocol {
  /**
   * Written by assembleIsec once before the password and once after the command.
   */
  private var DELIMITER = 33

  enum class Commands(val value: Int) {
    ISEC_PROGRAM(233),
    READ_EEPROM(18),
    IDENTIFY(17),
    GET_PARTIAL_STATUS(90),
    GET_COMPLETE_STATUS(91),
    ACTIVATE_CENTRAL(65),
    DEACTIVATE_CENTRAL(68),
    BYPASS(66),
    SIREN_OFF(99),
    SIREN_ON(67),
    PANIC(69),
    PGM(80),
    GET_EEPROM_BYTES(92)
  }

  enum class ConnectionType(val value: Int) {
    ETHERNET(69),
    SIM01(71),
    SIM02(72)
  }

  enum class PanicType(val value: Int) {
    SILENT(0x00),
    AUDIBLE(0x01),
    MEDICAL_EMERGENCY(0x02),
    FIRE(0x03)
  }

  enum class PgmSubcommand(val value: Int) {
    PGM_ON(0x4C),
    PGM_OFF(0x44)
  }

  enum class CentralPartitions(val value: Int) {
    PARTITION_A(0x41),
    PARTITION_B(0x42),
    PARTITION_C(0x43),
    PARTITION_D(0x44),
    ;

    companion object {
      private val map = values().associateBy(CentralPartitions::value)
      /**
       * Takes a zero-based partition index, not a wire value, so 0 maps to 0x41 (PARTITION_A) and
       * 3 maps to 0x44 (PARTITION_D). Any index outside 0..3 returns null.
       */
      fun fromInt(type: Int): CentralPartitions? = map[type + 65]
    }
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
    OUTPUT_10(0x3A),
    OUTPUT_11(0x3B),
    OUTPUT_12(0x3C),
    OUTPUT_13(0x3D),
    OUTPUT_14(0x3E),
    OUTPUT_15(0x3F),
    OUTPUT_16(0x40),
    OUTPUT_17(0x41),
    OUTPUT_18(0x42),
    OUTPUT_19(0x43),
    ;

    companion object {
      private val map = PgmOutput.values().associateBy(PgmOutput::value)
      /**
       * Unlike CentralPartitions.fromInt, this takes the wire value itself, so 0x31 gives OUTPUT_1
       * and an unknown value gives null.
       */
      fun fromInt(type: Int) = map[type]
    }
  }

  /**
   * The address goes out high byte first. The CRC covers only the five inner values from 0x04
   * through the byte count.
   */
  fun readEEPROM(address: Short, numberOfBytes: Short): Array<Int> {
    val buffer = mutableListOf<Int>()
    buffer += 0x04
    buffer += Commands.READ_EEPROM.value
    val addressL = BitwiseHelper.extractLow(address)
    val addressH = BitwiseHelper.extractHigh(address)
    buffer += addressH
    buffer += addressL
    buffer += numberOfBytes.toInt()
    val crc = BitwiseHelper.calculateCRC(buffer)
    buffer += BitwiseHelper.extractHigh(crc)
    buffer += BitwiseHelper.extractLow(crc)
    // Each insert goes at index 0, so the frame ends up starting 0x08, 0xE7. Because they are
    // added after the CRC, only the final checksum covers them.
    buffer.add(0, 0xE7)
    buffer.add(0, 0x08)
    buffer += checkSum(buffer)
    return buffer.toTypedArray()
  }

  /**
   * A null password is sent as an empty one. Each password character is written as its UTF-16 code
   * value.
   */
  fun assembleIsec(command: Array<Int>, userPassword: String?): IntArray {
    val buffer = mutableListOf<Int>()
    val userPassword = userPassword ?: ""
    val bytes: MutableList<Int> = mutableListOf()
    for (i in userPassword.indices) {
      bytes.add(userPassword[i].code)
    }
    // The length counts everything between itself and the checksum. For a one-value command and a
    // 4-character password that is 1 + 4 + 3 = 8: the ISEC code, two delimiters, the password and
    // the command.
    buffer.add(IntegerWrapper(command.size + userPassword.length + 3).value)
    buffer += Commands.ISEC_PROGRAM.value
    buffer += DELIMITER
    buffer += bytes
    buffer += command
    buffer += DELIMITER
    buffer += checkSum(buffer)
    return buffer.toIntArray()
  }

  /**
   * bufferPassword must hold hex digits and be at least 5 characters long, otherwise toInt or
   * substring throws. For example, "123456" is written as 0x12, 0x34, 0x56.
   */
  fun assembleIdentifyCommand(bufferPassword: String): Array<Int>? {
    val msg : MutableList<Int> = mutableListOf()

    msg += 0x05
    msg += Commands.IDENTIFY.value
    msg += bufferPassword.substring(0,2).toInt(16)
    msg += bufferPassword.substring(2,4).toInt(16)
    msg += bufferPassword.substring(4).toInt(16)
    msg += 0x34

    val crc = BitwiseHelper.calculateCRC(msg)
    msg += BitwiseHelper.extractHigh(crc)
    msg += BitwiseHelper.extractLow(crc)

    msg.add(0, 0xE7)
    msg.add(0, 0x09)
    msg += checkSum(msg)

    return msg.toTypedArray()
  }

  /**
   * No ISEC wrapper or CRC is used here. The leading 6 is fixed and is not derived from the
   * account length.
   */
  fun assembleConnectionStatus(account: String, connectionType: ConnectionType, command: Int): Array<Int> {
    val buffer = mutableListOf<Int>()
    buffer += 6
    buffer += command
    buffer += connectionType.value
    for (c in account.toCharArray()) {
      val i = c.toInt()
      buffer += i;
    }
    buffer += checkSum(buffer)
    return buffer.toTypedArray()
  }

  fun assembleGetStatusCommand(userPassword: String?): IntArray {
    return assembleIsec(arrayOf(Commands.GET_PARTIAL_STATUS.value), userPassword)
  }

  fun assembleGetCompleteStatusCommand(userPassword: String?): IntArray {
    return assembleIsec(arrayOf(Commands.GET_COMPLETE_STATUS.value), userPassword)
  }

  fun assembleActivateCentralCommand(userPassword: String?): IntArray {
    return assembleIsec(arrayOf(Commands.ACTIVATE_CENTRAL.value), userPassword)
  }

  /**
   * Partitions are zero-based indexes, and mapNotNull drops any that are out of range. So [0, 2]
   * gives ACTIVATE_CENTRAL, 0x41, 0x43, and an empty list gives the same frame as a full
   * activation.
   */
  fun assemblePartialActivateCentralCommand(partitions: List<Int>, userPassword: String?): IntArray {
    val command = mutableListOf(Commands.ACTIVATE_CENTRAL.value)
    val partitionsEncoded = partitions.mapNotNull { CentralPartitions.fromInt(it)?.value }
    command += partitionsEncoded
    return assembleIsec(command.toTypedArray(), userPassword)
  }

  fun assembleDeactivateCentralCommand(userPassword: String?): IntArray {
    return assembleIsec(arrayOf(Commands.DEACTIVATE_CENTRAL.value), userPassword)
  }

  /**
   * Same encoding as the partial activation, with the DEACTIVATE_CENTRAL code.
   */
  fun assemblePartialDeactivateCentralCommand(partitions: List<Int>, userPassword: String?): IntArray {
    val command = mutableListOf(Commands.DEACTIVATE_CENTRAL.value)
    val partitionsEncoded = partitions.mapNotNull { CentralPartitions.fromInt(it)?.value }
    command += partitionsEncoded
    return assembleIsec(command.toTypedArray(), userPassword)
  }

  fun assemblePGMControlPacket(
      subcommand: PgmSubcommand,
      output: PgmOutput,
      userPassword: String?
  ): IntArray {
    return assembleIsec(arrayOf(
        Commands.PGM.value,
        subcommand.value,
        output.value
    ), userPassword)
  }

  fun assembleBypassCommand(zones: List<Boolean>, userPassword: String?): IntArray {
    val command = mutableListOf<Int>()
    command += Commands.BYPASS.value
    command += bypassedZonesEncoded(zones)
    return assembleIsec(command.toTypedArray(), userPassword)
  }

  // Packs the zone flags into one value per group of 8 zones
  private fun bypassedZonesEncoded(zones: List<Boolean>): Collection<Int> {
    // Grouping by index / 8 puts zones 0 to 7 in the first group. groupBy keeps groups in
    // first-seen order, so 20 zones give groups of 8, 8 and 4 flags in zone order. An empty list
    // adds nothing after BYPASS.
    return zones.withIndex()
        .groupBy { it.index / Byte.SIZE_BITS }
        .map { chunk -> chunk.value.map { it.value } }
        .map { chunk -> IntegerWrapper(parseToInt(chunk)).value }
  }

  fun assembleSirenOffCommand(userPassword: String?): IntArray {
    return assembleIsec(arrayOf(Commands.SIREN_OFF.value), userPassword)
  }

  fun assembleSirenOnCommand(userPassword: String?): IntArray {
    return assembleIsec(arrayOf(Commands.SIREN_ON.value), userPassword)
  }

  fun assemblePanicCommand(type: PanicType, userPassword: String?): IntArray {
    return assembleIsec(
        command = arrayOf(
            Commands.PANIC.value,
            type.value
        ),
        userPassword = userPassword,
    )
  }

  /**
   * numberOfBytes is written as given, without a range check.
   */
  fun assembleGetEepromBytes(address: Short, numberOfBytes: Int, userPassword: String?): IntArray {
    val command = mutableListOf<Int>()
    val addressL = BitwiseHelper.extractLow(address)
    val addressH = BitwiseHelper.extractHigh(address)
    command += Commands.GET_EEPROM_BYTES.value
    command += addressH
    command += addressL
    command += numberOfBytes
    return assembleIsec(command.toTypedArray(), userPassword)
  }

  fun assembleSendUsersName(userId: Int, userName: String): IntArray {
    val buffer: MutableList<Int> = mutableListOf<Int>()
    buffer.add(0x13)
    buffer.add(0xF1)
    buffer.add(0x02) // EXTRA
    buffer.add(userId) // EXTRA
    // toByteArray uses UTF-8, so a multi-byte character can be split at the 16-byte cut. The mask
    // turns signed bytes such as -61 into 195.
    val nameBytes: List<Int> = userName.toByteArray().take(16).map { it.toInt() and 0xFF }
    buffer.addAll(nameBytes)
    // Pads with zeros from the name's byte count up to 16 exclusive. A 10-byte name gets 6 zeros. A
    // name of 16 or more bytes gets none and is cut to 16 bytes.
    for (i in nameBytes.size until 16) {
      buffer += 0x0
    }
    buffer += checkSum(buffer)
    return buffer.toIntArray()
  }

  /**
   * Index 2 holds the reply code. getOrNull makes a reply shorter than 3 values return false
   * instead of throwing.
   */
  fun isResponseSuccess(response: IntArray): Boolean {
    return response.getOrNull(2) == AlarmResponse.SUCCESS.hexValue
  }

  fun parseResponse(response: IntArray): AlarmResponse {
    // Unlike isResponseSuccess, this throws on replies shorter than 3 values. An unrecognised code
    // becomes UNKOWN_ERROR.
    val alarmResponse = AlarmResponse.from(response[2])
    return alarmResponse ?: AlarmResponse.UNKOWN_ERROR
  }

  fun parseResponse(response: IntArray, model: AlarmModel): AlarmResponse {
    // The model-specific codes are checked first, so 0xE5 means INVALID_MODEL only for these three
    // models and 0xE2 only for AMT_4010. For other models these codes fall through to the generic
    // lookup.
    if ((model == AlarmModel.AMT_2018 || model == AlarmModel.AMT_2018_E_EG || model == AlarmModel.ANM_24_NET) && response[2] == 0xE5) {
      return AlarmResponse.INVALID_MODEL
    }
    if (model == AlarmModel.AMT_4010 && response[2] == 0xE2) {
      return AlarmResponse.INVALID_MODEL
    }
    // 0xE1 returns INCORRECT_PASSWORD for every model, before AlarmResponse.from is consulted.
    if (response[2] == 0xE1) {
      return AlarmResponse.INCORRECT_PASSWORD
    }
    return AlarmResponse.from(response[2]) ?: AlarmResponse.UNKOWN_ERROR
  }
}
