/*
 * Keeps the edited name and category of a place passed in through a Bundle, and saves them through
 * PlacesApiRepository. initWithExtras must run first: it copies the place's values into the
 * editable fields and publishes them for the view. Edits touch only name and placeType until
 * onSaveButtonClicked copies them into the place and sends the update, reporting progress and
 * success through SingleLiveEvent fields.
 */
package br.com.pelretra.integrador.modules.editplace

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.utils.enums.PlaceType
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepository
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class EditPlaceViewModel : ViewModel() {

    private var repository: PlacesApiRepository = PlacesApiRepositoryImpl()
    private val disposables = CompositeDisposable()

    /**
     * Pending edits, kept apart from place until a save copies them in.
     */
    private var name: String? = null
    private var placeType: PlaceType? = null

    /**
     * Null when the extras carry no "place" parcelable; saving then does nothing.
     */
    private var place: Place? = null

    var addEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var placeImageResourceLiveData: MutableLiveData<Int> = MutableLiveData()
    var placeNameLiveData: MutableLiveData<String> = MutableLiveData()
    var placeTypeLiveData: MutableLiveData<PlaceType> = MutableLiveData()
    var showLoadingDialogLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var placeSavedLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()

    fun initWithExtras(extras: Bundle?) {
        place = extras?.getParcelable("place")
        name = place?.name
        placeType = place?.placeType?.type

        placeNameLiveData.value = this.place?.name
        placeTypeLiveData.value = this.place?.placeType?.type
    }

    fun onSaveButtonClicked() {
        place?.name = this.name
        // Only the nested type's id is written, and only when the place already has a placeType.
        place?.placeType?.id = this.placeType?.id
        place?.let {
            showLoadingDialogLiveData.value = true
            // The request runs on the IO scheduler and its result arrives on the main thread,
            // where the LiveData values can be set directly.
            repository.updatePlace(it)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        showLoadingDialogLiveData.value = false
                        Timber.tag("PlaceUpdate").d(it.toString())
                        // The activity answers this by finishing.
                        placeSavedLiveData.value = true
                    }, Consumer {
                        // On error the screen stays open, because placeSavedLiveData is not set.
                        showLoadingDialogLiveData.value = false
                        Timber.tag("PlaceUpdate").e(it, it.localizedMessage)
                    })
                    ?.let { disposables.add(it) }
        }
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun onNameChanged(name: String) {
        this.name = name
        updateAddEnabledState()
    }

    fun placeSelected(placeType: PlaceType?) {
        this.placeType = placeType
        // A null type publishes null, which the activity turns into resource 0.
        placeImageResourceLiveData.value = placeType?.imageResource
    }

    private fun updateAddEnabledState() {
        // Only the name gates saving: "  " gives false and "Casa" gives true.
        this.addEnabledLiveData.value = !name.isNullOrBlank()
    }
}
