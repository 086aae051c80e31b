/*
 * Drives a screen that creates a place: it keeps the typed name and chosen place type, and exposes
 * whether adding is allowed and which image to show. On add, it sends a Place to the repository on
 * an io thread and handles the result on the main thread. Loading, error and created signals are
 * SingleLiveEvents, so each fires once. Subscriptions are collected in a CompositeDisposable,
 * which onCleared clears.
 */
package br.com.pelretra.integrador.modules.newplace

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.utils.enums.PlaceType
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepository
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class NewPlaceViewModel : ViewModel() {

    /**
     * Only updateAddEnabledState writes this, so it stays unset until the first name change.
     */
    var addEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var placeImageResourceLiveData: MutableLiveData<Int> = MutableLiveData()

    var showLoadingDialogLiveData = SingleLiveEvent<Boolean>()
    var errorMessageLiveData = SingleLiveEvent<String>()
    var placeCreatedLiveData = SingleLiveEvent<Boolean>()

    private var name: String? = null
    private var placeType: PlaceType? = null

    private val repository: PlacesApiRepository = PlacesApiRepositoryImpl()
    private val disposables = CompositeDisposable()

    fun onNameChanged(name: String) {
        this.name = name
        updateAddEnabledState()
    }

    fun placeSelected(placeType: PlaceType?) {
        this.placeType = placeType
        // A null type also sets the image resource to null.
        placeImageResourceLiveData.value = placeType?.imageResource
    }

    fun onAddButtonClicked() {
        // The loading dialog is shown before the request starts, and both the success and error
        // callbacks hide it again on the main thread.
        showLoadingDialogLiveData.value = true
        // The type id is null when no place type has been selected yet.
        val place = Place(null, name, br.com.pelretra.integrador.model.PlaceType(placeType?.id))
        repository.createPlace(place)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                showLoadingDialogLiveData.value = false
                Timber.tag("PlaceCreated").d(it.toString())
                placeCreatedLiveData.value = true
            }, {
                showLoadingDialogLiveData.value = false
                errorMessageLiveData.value = ErrorHelper.parseError(it)
                Timber.tag("PlaceCreated").e(it, it.localizedMessage)
            })
            ?.let { disposables.add(it) }
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    private fun updateAddEnabledState() {
        // For example, "  " gives false and "Cafe" gives true.
        addEnabledLiveData.value = !name.isNullOrBlank()
    }
}
