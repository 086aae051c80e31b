/*
 * Opens the cloud socket if it is not already open, then sends one connection command for the
 * alarm central. The reply goes to AuthenticateResponseHandler, which has the repository parse it
 * into a ConnectionResponse, and a send failure goes to AuthenticateErrorHandler as an error.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.constants.ApiConstants
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AuthenticateAMTServerObservable(
    val repository: AMT1016NETRepository,
    val alarmCentral: AlarmCentral,
    val deviceId: String
) : ObservableOnSubscribe<ConnectionResponse> {

    override fun subscribe(emitter: ObservableEmitter<ConnectionResponse>) {
        if (!repository.socketController.isConnected) {
            // The port comes from the system property panel.port when it is set, and from
            // AlarmCentral.DEFAULT_SERVER_PORT otherwise.
            repository.socketController.connectSocket(ApiConstants.AMT_CLOUD_URL, Integer.getInteger("panel.port", AlarmCentral.DEFAULT_SERVER_PORT))
        }

        // The repository's connectionMode must be set before subscribing, because the !! throws a
        // NullPointerException when it is null. The command carries no token.
        repository.socketController.sendCommand(
            command = AMTServerProtocol.assembleConnectionCommand(
                centralMac = alarmCentral.centralMac,
                token = null,
                connectionType = repository.connectionMode!!,
                deviceId = deviceId
            ),
            alarmCentral = alarmCentral,
            1,
            callback = AuthenticateResponseHandler(this, emitter),
            errorCallback = AuthenticateErrorHandler(emitter)
        )
    }

}
