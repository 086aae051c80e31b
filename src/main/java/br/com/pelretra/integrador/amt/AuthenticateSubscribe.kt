/*
 * Builds the subscription body of an authentication Observable. It opens the socket if needed,
 * then sends one connection command for the central's MAC. The reply and any failure go to
 * handlers bound to this subscriber's emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.constants.ApiConstants
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class AuthenticateSubscribe(
    private val repository: AMT4010Repository,
    private val alarmCentral: AlarmCentral,
    private val deviceId: String
) : ObservableOnSubscribe<ConnectionResponse> {

    override fun subscribe(emitter: ObservableEmitter<ConnectionResponse>) {
        // Connects only when no socket is open. The port comes from the panel.port system property
        // and falls back to the central's default port.
        if (!repository.socketController.isConnected) {
            // Connect to new socket
            repository.socketController.connectSocket(
                ApiConstants.AMT_CLOUD_URL, Integer.getInteger("panel.port", AlarmCentral.DEFAULT_SERVER_PORT)
            )
        }
        // connectionMode must already be set, or the !! throws NullPointerException before
        // anything is sent.
        repository.socketController.sendCommand(
            AMTServerProtocol.assembleConnectionCommand(
                alarmCentral.centralMac, null, repository.connectionMode!!, deviceId
            ),
            alarmCentral,
            1,
            AMT4010RepositoryAuthenticateResponseHandler(repository, emitter),
            AuthenticateErrorHandler(emitter))
    }
}
