/*
 * Builds the handshake packets exchanged with a server or an IP receiver, and reads the server's
 * replies. Each builder appends a length or preamble, an identifier and its fields, then a
 * checksum over everything before it. The connection packet is also passed through
 * toEncryptedIntArray unless the IP receiver layout is used. The same receiver flag decides both
 * the packet layout and which reply index parseServerResponse reads.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.protocol

import br.com.pelretra.guardianrefactor.amt.models.AlarmConnectionModel
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetServerResponse
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.checkSum
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.fillWith
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.hexToIntArray
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toEncryptedIntArray
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toFixedInt

object ISECNetServerProtocol {

    enum class Command(val value: Int) {
        GET_BYTE(0xfb),
        CONNECT(0xe5),
        TOKEN(0xe6),
        IP_RECEIVER_GET_BYTE(0xe0),
        IP_RECEIVER_CONNECT(0xe4)
    }

    enum class Type(val value: Int) {
        ANDROID(0x02),
        GUARDIAN(0x05)
    }

    enum class ConnectionType(val value: Int) {
        ETHERNET(0x45),
        SIM01(0x47)
    }

    /**
     * isIpReceiverEnabled picks the layout. The receiver layout carries the connection type and
     * the account characters. The other carries GUARDIAN, the hex-decoded device id and MAC, a
     * zero value, then the connection type. In both layouts the leading length is a constant, not
     * derived from the field sizes.
     */
    fun assembleConnectionCommand(connectionModel: AlarmConnectionModel, xorKey: Int, connectionType: ConnectionType): IntArray {
        val chars = mutableListOf<Int>()

        if (connectionModel.connections.isIpReceiverEnabled) {
            // Add length
            chars.add(0x06)
            // Add Identifier
            chars.add(Command.IP_RECEIVER_CONNECT.value)
            // Add connection
            chars.add(connectionType.value)
            // Add ip receiver account
            chars.addAll(connectionModel.ipReceiverAccount.toList().map { it.toFixedInt() })
        } else {
            // Add length
            chars.add(0x12)
            // Add Identifier
            chars.add(Command.CONNECT.value)
            // Add type
            chars.add(Type.GUARDIAN.value)
            // Add unique id
            chars.addAll(connectionModel.deviceId.hexToIntArray().toList())
            // Add Mac address
            chars.addAll(connectionModel.mac.hexToIntArray().toList())
            chars.add(0)
            // Add connection
            chars.add(connectionType.value)
        }

        // Create checksum
        chars.add(chars.checkSum().toFixedInt())
        // The checksum is computed on the plain values; only the non-receiver packet, checksum
        // included, then goes through toEncryptedIntArray with xorKey.
        return when (connectionModel.connections.isIpReceiverEnabled) {
            true -> chars.toIntArray()
            false -> chars.toEncryptedIntArray(xorKey)
        }
    }

    /**
     * In the receiver layout, defaultLength is written after the identifier; in the other, it is
     * the leading length. The packets are therefore 0x02, 0xe0, 0x01 plus checksum, and 0x01, 0xfb
     * plus checksum.
     */
    fun assembleGetByteCommand(isIpReceiver: Boolean): IntArray {
        val chars = mutableListOf<Int>()
        val defaultLength = 0x01

        if (isIpReceiver) {
            // Add length
            chars.add(0x02)
            // Add Identifier
            chars.add(Command.IP_RECEIVER_GET_BYTE.value)
            // Add length
            chars.add(defaultLength)
        } else {
            // Add length
            chars.add(defaultLength)
            // Add Identifier
            chars.add(Command.GET_BYTE.value)
        }

        chars.add(chars.checkSum().toFixedInt())
        return chars.toIntArray()
    }

    /**
     * The identifier string is the device id, the literal Guardian and the MAC, each passed
     * through fillWith to 16, 20 and 210 characters. It is sent one value per character, after
     * three fixed header values and before the checksum.
     */
    fun assembleTokenPacket(mac: String, deviceId: String): IntArray {
        val chars = mutableListOf<Int>()
        // Build UDID
        val udid = deviceId.fillWith("0", 16) + "Guardian".fillWith(" ", 20) + mac.fillWith(" ", 210)
        // Add Pre-ample
        chars.add(0xf8)
        // Add Identifier
        chars.add(0xeb)
        // Add command ID
        chars.add(0x02)
        // Add UDID
        chars.addAll(udid.toList().map { it.toFixedInt() })
        // Add CheckSum
        chars.add(chars.checkSum())
        return chars.toIntArray()
    }

    fun parseServerResponse(response: IntArray, isIpReceiver: Boolean): ISECNetServerResponse {
        // On the receiver path only the third value counts: 0x01 is looked up as 0xfe, and any
        // other value means CENTRAL_NOT_CONNECTED. On the other path the first value is looked up
        // directly. A reply too short for the chosen index gives UNKNOWN_ERROR.
        return when (isIpReceiver) {
            true -> response.getOrNull(2)?.let {
                if (it == 0x01) ISECNetServerResponse.from(0xfe) else ISECNetServerResponse.CENTRAL_NOT_CONNECTED
            }
            false -> response.getOrNull(0)?.let { ISECNetServerResponse.from(it) }
        } ?: ISECNetServerResponse.UNKNOWN_ERROR
    }

    /**
     * Reads indices 1, 2 and 3 as character codes, since copyOfRange excludes 4, so a 5-value
     * reply ignores its first and last values; fewer than four values gives null.
     */
    fun parseGPRSFirmwareVersion(response: IntArray): String? =
        if (response.size >= 4) {
            response.copyOfRange(1, 4).map { it.toChar() }.joinToString("")
        } else null
}
