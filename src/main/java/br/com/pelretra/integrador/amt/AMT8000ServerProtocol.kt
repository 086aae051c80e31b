/*
 * Builds the frames of the session with the cloud server and decodes its replies, using
 * AMT8000Protocol.assemblePackage for framing. Connect and app-connect frames go out with
 * EMPTY_SOURCE_ID. Authorization, keep-alive, disconnect and connection-mode frames take a source
 * id, which parseSourceID can read from reply positions 9..10. The reply parsers read the command
 * code or single entries at fixed indices after the 8-entry header.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.AMT8000Protocol.Command
import br.com.pelretra.integrador.amt.AMT8000Protocol.Type
import br.com.pelretra.integrador.amt.enums.AMT8000AppConnectionResponse
import br.com.pelretra.integrador.amt.enums.AMT8000AuthResponse
import br.com.pelretra.integrador.amt.enums.AMT8000Response
import br.com.pelretra.integrador.amt.utils.hexToIntArray
import br.com.pelretra.integrador.amt.utils.to16BitsInt
import br.com.pelretra.integrador.amt.utils.toHexString
import br.com.pelretra.integrador.amt.utils.toTwoBytesInt

import timber.log.Timber

object AMT8000ServerProtocol {
    var SERVER_PORT = arrayOf<Int>()
    const val SERVER_URL = "alarm-cloud.example"
    /**
     * Sent as two entries in the authorization payload, after the password.
     */
    private const val SOFTWARE_VERSION = 1

    /**
     * Payload: client type 4, then the device id converted by hexToIntArray.
     */
    fun assembleServerConnectionCmd(deviceId: String): IntArray {
        val payload = mutableListOf<Int>()
        payload.add(Type.ANDROID.value)
        payload.addAll(deviceId.hexToIntArray())
        return AMT8000Protocol.assemblePackage(
            Command.CONNECT,
            payload,
            AMT8000Protocol.EMPTY_SOURCE_ID
        )
    }

    fun assembleAppConnectionCmd(centralName: String): IntArray {
        val payload = mutableListOf<Int>()
        // One entry per character, holding its UTF-16 code; for example, "AB" gives [65, 66].
        payload.addAll(centralName.toCharArray().map { it.toInt() })

        return AMT8000Protocol.assemblePackage(
            Command.APP_CONNECT,
            payload,
            AMT8000Protocol.EMPTY_SOURCE_ID
        )
    }

    fun assembleAuthCmd(password: String, deviceId: String, sourceId: List<Int>): IntArray {
        val payload = mutableListOf<Int>()
        // Type value 4 minus one, so the first payload entry is 3.
        payload.add(Type.ANDROID.value - 1)
        // Each password character becomes its digit value, except '0', which is sent as 10. A
        // non-digit character makes the toInt call below throw NumberFormatException.
        val numericPassword = password.toCharArray().map {
            if (it == '0') {
                "10"
            } else {
                it.toString()
            }
        }
        payload.addAll(numericPassword.map{ it.toInt() })
        // Pads with zeros until the payload holds 7 entries, the type plus six digits: "120" gives
        // [3, 1, 2, 10] followed by three zeros. Longer passwords get no padding and are not cut.
        for (i in payload.size..6) {
            payload.add(0x00)
        }
        payload.addAll(SOFTWARE_VERSION.toTwoBytesInt())
        payload.addAll(deviceId.hexToIntArray())
        return AMT8000Protocol.assemblePackage(
            Command.AUTHORIZE,
            payload,
            sourceId
        )
    }

    fun assembleKeepAliveCmd(sourceId: List<Int>): IntArray {
        val payload = listOf<Int>()
        return AMT8000Protocol.assemblePackage(
            Command.KEEP_ALIVE,
            payload,
            sourceId
        )
    }

    fun assembleDisconnectCmd(sourceId: List<Int>): IntArray {
        val payload = listOf<Int>()
        return AMT8000Protocol.assemblePackage(
            Command.DISCONNECT,
            payload,
            sourceId
        )
    }

    fun assembleConnectionModeCmd(sourceId: List<Int>): IntArray {
        val payload = listOf<Int>()
        return AMT8000Protocol.assemblePackage(
            Command.CONNECTION_MODE,
            payload,
            sourceId
        )
    }

    /**
     * Passes on the nullable result of AMT8000Response.from for the code at positions 6..7.
     */
    fun parseResponse(response: IntArray): AMT8000Response? {
        return AMT8000Response.from(response.slice(AMT8000Protocol.Ranges.COMMAND.value).to16BitsInt())
    }

    fun parseAppConnectionResponse(response: IntArray): AMT8000AppConnectionResponse {
        // An unmapped entry at index 8 falls back to NOT_CONNECTED instead of null.
        return AMT8000AppConnectionResponse.from(response[8]) ?: AMT8000AppConnectionResponse.NOT_CONNECTED
    }

    fun parseSourceID(response: IntArray): List<Int> {
        // The two-entry source id at positions 9..10, in the form the sourceId parameters above
        // expect.
        return response.slice(9..10)
    }

    fun parseAuthResponse(response: IntArray): AMT8000AuthResponse? {
        // Logs the whole reply in hex before reading the result at index 8.
        Timber.tag("AuthResponse").d((response.toList().toHexString()))
        return AMT8000AuthResponse.from(response[8])
    }

    fun parseConnectionModeResponse(response: IntArray): AMTServerProtocol.ConnectionType {
        // Only the value 2 at index 9 selects SIM01; every other value, 0 included, yields
        // ETHERNET.
        return if (response[9] == 2) AMTServerProtocol.ConnectionType.SIM01 else AMTServerProtocol.ConnectionType.ETHERNET
    }
}
