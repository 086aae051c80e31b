/*
 * Has the same continuation as StatusAcceptConsumer. On a status result it requests user
 * permissions for the originally supplied central, ignoring the emitted central, and reports
 * through the outer emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class StatusNowAcceptConsumer(
    private val repository: AMT4010Repository,
    private val alarmCentral: AlarmCentral,
    private val emitter: ObservableEmitter<AlarmCentral>
) : Consumer<AlarmCentral> {

    override fun accept(central: AlarmCentral) {
        repository.getUserPermissions(emitter, alarmCentral, 0)
    }
}
