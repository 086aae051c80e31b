package br.com.pelretra.guardianrefactor.modules.foundDevices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.pelretra.guardianrefactor.utils.models.DeviceModel

import io.reactivex.rxjava3.core.Flowable

class FoundDevicesViewModelFactory(
    private val searcher: () -> Flowable<out DeviceModel>
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Ignores modelClass and always builds FoundDevicesViewModel, so the unchecked cast fails for
     * any other requested class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        FoundDevicesViewModel(searcher) as T
}
