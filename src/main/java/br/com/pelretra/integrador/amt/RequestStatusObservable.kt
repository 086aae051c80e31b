/*
 * Turns one status query to an alarm central into an RxJava source. Each subscription sends a
 * get-status command, built from the central's password, through the repository at the given
 * priority. A reply that ParseHelper can parse becomes the emitted central. An unparseable reply
 * fails the stream with an AlarmException that carries the protocol's message resource, and
 * transport failures go straight to onError.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.ParseHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RequestStatusObservable(
    private val repository: AMT1016NETRepository,
    private val alarmCentral: AlarmCentral,
    private val priority: Int,
) :
    ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.sendCommand(
            alarmCentral, IPReceiverProtocol.assembleGetStatusCommand(
                alarmCentral.password
            ),
            priority, { response ->
                val central = ParseHelper.parseStatusResponse(alarmCentral, response)
                if (central != null) {
                    if (!emitter.isDisposed) {
                        emitter.onNext(central)
                    }
                } else {
                    repository.run {
                        if (!emitter.isDisposed) {
                            // alarmCentral.model must be non-null here, or the !! throws inside
                            // the response callback instead of the error reaching onError.
                            emitter.onError(
                                AlarmException(
                                    IPReceiverProtocol.parseResponse(
                                        response,
                                        alarmCentral.model!!
                                    ).messageResource
                                )
                            )
                        }
                    }
                }
            }) {
            if (!emitter.isDisposed) {
                emitter.onError(it)
            }
        }
    }

}
