package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class UserPermissionsSuccessConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>
) : Consumer<AlarmCentral> {

    override fun accept(central: AlarmCentral) {
        if (!emitter.isDisposed) {
            emitter.onNext(central)
        }
        // This is checked again because onNext may lead the downstream to dispose before
        // completion.
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
