/*
 * Authenticates one central with the cloud server. It opens the socket if needed and then sends a
 * connection command built from the central's MAC, the repository's connection mode and the device
 * id. The reply goes to AlarmCommunicationAmtRepositoryAuthenticateResponseHandler and failures go
 * to AuthenticateErrorHandler, both bound to the subscriber's emitter. repository is public so the
 * handler can read its mode and parser.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.constants.ApiConstants
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AuthenticateServerSubscribe(
    val repository: AlarmCommunicationAmtRepository,
    private val alarmCentral: AlarmCentral,
    private val deviceId: String,
) : ObservableOnSubscribe<ConnectionResponse> {
    override fun subscribe(emitter: ObservableEmitter<ConnectionResponse>) {
        // The socket connects only when it is not already connected; a live socket is reused and
        // the command is simply sent on it.
        if (!repository.socketController.isConnected) {
            // Integer.getInteger reads the system property panel.port. It falls back to
            // DEFAULT_SERVER_PORT when the property is unset or is not a valid integer.
            repository.socketController.connectSocket(
                ApiConstants.AMT_CLOUD_URL,
                Integer.getInteger("panel.port", AlarmCentral.DEFAULT_SERVER_PORT)
            )
        }
        // connectionMode!! throws if the repository has no mode yet, so a mode must be set before
        // subscribing.
        repository.socketController
            .sendCommand(
                AMTServerProtocol.assembleConnectionCommand(
                    alarmCentral.centralMac, null, repository.connectionMode!!, deviceId
                ),
                alarmCentral,
                1,
                AlarmCommunicationAmtRepositoryAuthenticateResponseHandler(this, emitter),
                AuthenticateErrorHandler(emitter)
            )
    }
}
