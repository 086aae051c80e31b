/*
 * Base `ViewModel` holding an optional resource provider and a `SingleLiveEvent` of
 * `DialogContent` that views observe to show message dialogs.
 */
package br.com.pelretra.integrador.modules.base

import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.DialogContent
import br.com.pelretra.integrador.utils.providers.BaseResourceProvider

abstract class BaseViewModel : ViewModel() {

    protected var resourceProvider: BaseResourceProvider? = null
    val messageLiveData = SingleLiveEvent<DialogContent>()
}
