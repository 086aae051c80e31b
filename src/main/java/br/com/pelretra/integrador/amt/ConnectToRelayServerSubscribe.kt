/*
 * Runs when the connection observable is subscribed. If the socket is not yet connected, it builds
 * the relay port list, connects to the first port and, when the bind fails, rotates the list and
 * retries up to two more times. It then stores the resulting order in preferences. In every case
 * it ends by sending the server connection command for the device at priority 1. The reply goes to
 * ConnectToRelayServerResponseHandler and any failure to ConnectToRelayServerErrorHandler.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.AMT8000ServerProtocol.SERVER_PORT
import br.com.pelretra.integrador.amt.AMT8000ServerProtocol.assembleServerConnectionCmd
import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.leftShift

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import timber.log.Timber

internal class ConnectToRelayServerSubscribe(
        val repository: Amt8000Repository,
        private val deviceId: String
) : ObservableOnSubscribe<ConnectionResponse> {

    override fun subscribe(emitter: ObservableEmitter<ConnectionResponse>) {
        Timber.tag("AMT8000Repo Connection").d("Starting observable")

        // When the socket is already connected, port setup is skipped and only the command is
        // sent.
        if (!repository.socketController.isConnected) {
            val port = PreferencesHelper.serverPort
            // With no saved ports, the list is the panel.relay.port system property (9009 if
            // unset), then 8080, then 80. Saved ports are used in order with null entries dropped.
            SERVER_PORT = if (port.isNullOrEmpty()) {
                arrayOf(Integer.getInteger("panel.relay.port", 9009), 8080, 80)
            } else {
                arrayOf(*port.filterNotNull().toTypedArray())
            }

            repository.socketController.connectSocket(
                    System.getProperty("panel.relay.host", "relay-server.example"), SERVER_PORT[0]
            )

            // On a failed bind, rotate to the next port and retry
            if (!repository.socketController.isBound) {
                SERVER_PORT.leftShift(1)
                repository.socketController.disconnect()
                repository.socketController.connectSocket(System.getProperty("panel.relay.host", "relay-server.example"), SERVER_PORT[0])
                if (!repository.socketController.isBound) {
                    SERVER_PORT.leftShift(1)
                    repository.socketController.disconnect()
                    repository.socketController.connectSocket(System.getProperty("panel.relay.host", "relay-server.example"), SERVER_PORT[0])
                }
            }
            // Saving the list after the retries means a later connection starts from the port that
            // was tried last here.
            PreferencesHelper.serverPort = arrayOf<Int?>(*SERVER_PORT)
        }

        repository.sendCommand(
                data = assembleServerConnectionCmd(deviceId),
                priority = 1,
                callback = ConnectToRelayServerResponseHandler(this, emitter),
                errorCallback = ConnectToRelayServerErrorHandler(emitter)
        )

    }

}
