/*
 * Builds the integer frames sent to an alarm panel or IP receiver and reads fields from their
 * replies. Most builders pass a command, payload and source ID to
 * ISECNetV2Protocol.assemblePackage, while the IP-receiver paths lay out a short raw frame ending
 * in checkSum(). Parsers read fixed indexes: 2 for IP-receiver replies, 8 for packaged status, and
 * 9–10 for the source ID, which the later commands take as sourceId.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.protocol

import br.com.pelretra.guardianrefactor.amt.models.AlarmConnectionModel
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetV2AppConnectionResponse
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetV2AuthResponse
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.checkSum
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toFixedInt
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toTwoBytesInt

object ISECNetV2ServerProtocol {
    /**
     * Sent in the IP-receiver handshake and, through toTwoBytesInt, at the end of the auth
     * payload.
     */
    private const val SOFTWARE_VERSION = 1

    /**
     * An IP receiver gets four raw values ending in checkSum(); a panel gets a CONNECT package
     * with payload [0] and EMPTY_SOURCE_ID.
     */
    fun assembleServerConnectionCmd(isIpReceiver: Boolean): IntArray {
        return if (isIpReceiver) {
            buildList {
                add(2)
                add(ISECNetServerProtocol.Command.IP_RECEIVER_GET_BYTE.value)
                add(SOFTWARE_VERSION)
                add(checkSum())
            }.toIntArray()
        } else {
            ISECNetV2Protocol.assemblePackage(
                ISECNetV2Protocol.Command.CONNECT,
                arrayListOf(0),
                ISECNetV2Protocol.EMPTY_SOURCE_ID,
            )
        }
    }

    /**
     * sequenceNumber is used only on the panel path, where the alarm name's character codes form
     * the APP_CONNECT payload, e.g. "AB" gives [65, 66].
     */
    fun assembleAppConnectionCmd(
        connectionModel: AlarmConnectionModel,
        alarmName: String,
        sequenceNumber: Int,
    ): IntArray =
        buildList {
            val useIpReceiver = connectionModel.connections.isIpReceiverEnabled
            if (useIpReceiver) {
                val account = connectionModel.ipReceiverAccount
                add(6)
                add(ISECNetServerProtocol.Command.IP_RECEIVER_CONNECT.value)
                add(ISECNetServerProtocol.ConnectionType.ETHERNET.value)
                addAll(account.toList().map { it.toFixedInt() })
                add(checkSum().toFixedInt())
            } else {
                addAll(alarmName.toCharArray().map { it.code })
            }
        }.let { command ->
            if (!connectionModel.connections.isIpReceiverEnabled) {
                ISECNetV2Protocol.assemblePackage(
                    ISECNetV2Protocol.Command.APP_CONNECT,
                    command,
                    ISECNetV2Protocol.EMPTY_SOURCE_ID,
                    sequenceNumber,
                )
            } else {
                command.toIntArray()
            }
        }

    fun assembleAuthCmd(password: String, sourceId: List<Int>): IntArray {
        val passwordCmd =
            buildList {
                add(3)
                // '0' is sent as 10 and other digits as their own value; a non-digit character
                // makes toInt() throw.
                addAll(password.toCharArray().map { if (it == '0') 10 else it.toString().toInt() })
                // Pads to seven elements counting the leading 3: "1203" gives [3, 1, 2, 10, 3, 0,
                // 0]; six or more digits add no padding.
                val missingPasswordDigits = 7 - this.size
                for (i in 0 until missingPasswordDigits) {
                    add(0)
                }
                addAll(SOFTWARE_VERSION.toTwoBytesInt())
            }

        return ISECNetV2Protocol.assemblePackage(
            ISECNetV2Protocol.Command.AUTHORIZE,
            passwordCmd,
            sourceId,
        )
    }

    fun assembleDisconnectCmd(sourceId: List<Int>): IntArray =
        ISECNetV2Protocol.assemblePackage(
            ISECNetV2Protocol.Command.DISCONNECT,
            emptyList(),
            sourceId,
        )

    fun assembleConnectionModeCmd(sourceId: List<Int>): IntArray =
        ISECNetV2Protocol.assemblePackage(
            ISECNetV2Protocol.Command.CONNECTION_MODE,
            emptyList(),
            sourceId,
        )

    fun assembleGetMacAddress(sourceId: List<Int>): IntArray =
        ISECNetV2Protocol.assemblePackage(
            ISECNetV2Protocol.Command.GET_MAC,
            buildList {
                add(0x00)
            },
            sourceId,
        )

    /**
     * For an IP receiver, 0x01 at index 2 gives 0xFE, anything else gives null, and fewer than
     * three elements throws; for a panel, index 8 is returned, or null if absent.
     */
    fun parseByteResponse(response: IntArray, isIpReceiver: Boolean): Int? {
        return if (isIpReceiver) {
            if (response[2] == 0x01) 0xFE else null
        } else {
            response.getOrNull(8)
        }
    }

    fun parseAppConnectionResponse(
        response: IntArray,
        isIpReceiver: Boolean,
    ): ISECNetV2AppConnectionResponse {
        // 0x01 at index 2 becomes status 0, any other value 1; a panel reply lacking index 8 ends
        // as NOT_CONNECTED.
        val statusInt = if (isIpReceiver) {
            if (response[2] == 0x01) 0 else 1
        } else {
            response.getOrNull(8)
        }

        return statusInt?.let { ISECNetV2AppConnectionResponse.from(it) }
            ?: ISECNetV2AppConnectionResponse.NOT_CONNECTED
    }

    fun parseSourceID(response: IntArray): List<Int> {
        return if (response.size >= 11) {
            response.slice(9..10)
        } else {
            ISECNetV2Protocol.EMPTY_SOURCE_ID
        }
    }

    fun parseAuthResponse(response: IntArray): ISECNetV2AuthResponse? =
        response.getOrNull(8)?.let { ISECNetV2AuthResponse.from(it) }

    fun parseConnectionModeResponse(response: IntArray): ISECNetServerProtocol.ConnectionType {
        // Only 0x02 at index 9 means SIM01; any other value, or a reply too short to have index 9,
        // gives ETHERNET.
        return when (response.getOrNull(9)) {
            0x02 -> ISECNetServerProtocol.ConnectionType.SIM01
            else -> ISECNetServerProtocol.ConnectionType.ETHERNET
        }
    }
}
