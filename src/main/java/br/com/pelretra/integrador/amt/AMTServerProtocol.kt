/*
 * Builds and parses the integer-array packets exchanged with an alarm central. Outgoing packets
 * start with a length value and a command code, then the payload, and end with a checksum computed
 * over everything added before it. Incoming arrays are read at fixed positions.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmConnectionResponse
import br.com.pelretra.integrador.amt.utils.checkSum
import br.com.pelretra.integrador.amt.utils.hexToIntArray
import br.com.pelretra.integrador.amt.utils.toHexString
import timber.log.Timber

object AMTServerProtocol {

    enum class Command(val value: Int) {
        CONNECT(0xE5),
        TOKEN(0xE6),
        REMOVE_TOKEN(0xE8),
        MESSAGES(0xF1),
    }

    enum class Type(val value: Int) {
        ANDROID(0x02),
        GUARDIAN(0x05);
    }

    enum class MessageType(val value: Int) {
        ZONES_MESSAGE(0x01),
        USERS_MESSAGE(0x02),
        DEVICES_MESSAGE(0x03),
        CENTRAL_MESSAGE(0x04);
    }

    enum class ConnectionType(val value: Int) {
        ETHERNET(0x45),
        SIM01(0x47)
    }

    fun assembleConnectionCommand(
        centralMac: String,
        token: Int?,
        connectionType: ConnectionType,
        deviceId: String
    ): IntArray {
        val list = mutableListOf<Int>()
        list.add(0x12) // tamanho pacote
        list.add(Command.CONNECT.value) // comando
        list.add(Type.GUARDIAN.value) // type
        list.addAll(deviceId.hexToIntArray().toList()) // device id
        list.addAll(centralMac.hexToIntArray().toList()) // GUID
        // A null token is sent as 0x00.
        list.add(token ?: 0x00) // Token
        list.add(connectionType.value) // connection type
        // The checksum covers every earlier entry, including the length value, so it must be
        // appended last.
        list.add(list.checkSum()) // checksum
        Timber.tag("ConnectionPackage").d(list.toHexString())
        return list.toIntArray()
    }

    fun assembleTokenCommand(token: IntArray?): IntArray {
        // A null token becomes 119 zeros, giving a length value of 122.
        val data = token ?: IntArray(119)
        val list = mutableListOf<Int>()
        // The length counts the data plus the length, command and checksum entries, so 119 data
        // values give 122.
        list.add(data.size + 3) // tamanho pacote
        list.add(Command.TOKEN.value) // comando
        list.addAll(data.toList()) // data
        list.add(list.checkSum()) // checksum
        return list.toIntArray()
    }

    /**
     * Only the first value is read; codes that AlarmConnectionResponse.from does not map fall back
     * to UNKOWN_ERROR.
     */
    fun parseConnectionResponse(response: IntArray) =
        AlarmConnectionResponse.from(response[0]) ?: AlarmConnectionResponse.UNKOWN_ERROR

    /**
     * Indices 1 to 3 are turned into characters, so 0x31, 0x2E, 0x30 give "1.0".
     */
    fun parseGprsCpuFirmwareVersion(response: IntArray) =
        response.copyOfRange(1, 4).map { it.toChar() }.joinToString("")
}
