/*
 * After a successful status result, continues the chain by asking the repository for user
 * permissions. It uses the outer emitter and the originally supplied central, not the emitted one.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class StatusAcceptConsumer(private val repository: AMT4010Repository,
                           private val alarmCentral: AlarmCentral,
                           private val emitter: ObservableEmitter<AlarmCentral>
) :
    Consumer<AlarmCentral> {

    override fun accept(central: AlarmCentral) {
        repository.getUserPermissions(emitter, alarmCentral, 0)
    }
}
