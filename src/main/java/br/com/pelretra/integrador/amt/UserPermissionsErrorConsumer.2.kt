package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class UserPermissionsErrorConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // Unlike the fallback consumer, a permissions failure here ends the stream with an error.
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
