/*
 * Backs the place management screen. It loads the place list through the places repository, passes
 * it to PlacesHelper and publishes the ordered result. Deletion is a check-then-confirm flow: it
 * is refused when fewer than two places are loaded, then the place's devices are fetched to choose
 * which confirmation dialog to show, and only onDeletePlaceConfirmed actually deletes and reloads.
 * A 401 while loading sets a flag so that onTokenRefreshed reloads once. Every subscription runs
 * on the io scheduler, delivers on the main thread and is held in one CompositeDisposable that
 * onCleared clears.
 */
package br.com.pelretra.integrador.modules.manageplace

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.editplace.EditPlaceActivity
import br.com.pelretra.integrador.modules.newplace.NewPlaceActivity
import br.com.pelretra.integrador.utils.apis.responses.Devices
import br.com.pelretra.integrador.utils.helpers.PlacesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepository
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import timber.log.Timber

class ManagePlaceViewModel : ViewModel() {

    var placesLiveData: MutableLiveData<ArrayList<Place>> = MutableLiveData()
    var showDeletePlaceDialogLiveData: SingleLiveEvent<Place> = SingleLiveEvent()
    var showDeletePlaceWithDevicesDialogLiveData: SingleLiveEvent<Place> = SingleLiveEvent()
    var loadingPlacesLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var showLoadingDialogLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var showCannotDeleteLastPlaceLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()
    /**
     * Set only by a 401 in loadPlaces and cleared by onTokenRefreshed, so each such failure leads
     * to at most one reload.
     */
    private var waitingRefreshToken: Boolean = false
    private val repository: PlacesApiRepository = PlacesApiRepositoryImpl()
    private val devicesRepository: DevicesApiRepository = DevicesApiRepositoryImpl()
    /**
     * Holds the last fetched list that deletePlaceSelected counts. Before the first successful
     * load it is empty, so any delete is refused.
     */
    private var places: List<Place> = emptyList()
    private val disposables = CompositeDisposable()

    fun resume() {
        loadPlaces()
    }

    private fun loadPlaces() {
        loadingPlacesLiveData.value = true
        // If the repository returns null, nothing is subscribed and loadingPlacesLiveData stays
        // true.
        repository.fetchPlaces()?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        {
                            places = it
                            loadingPlacesLiveData.value = false
                            PlacesHelper.updatePlaces(it)
                            // Observers get PlacesHelper's ordered list, while places keeps the
                            // response in its original order.
                            placesLiveData.value = PlacesHelper.getOrderedPlaces()
                        },
                        { exception ->
                            // A 401 means the token expired; reload once it has been refreshed
                            if (exception is HttpException && exception.code() == 401) {
                                waitingRefreshToken = true
                            }
                            loadingPlacesLiveData.value = false
                            Timber.tag("PlacesRequest").e(exception, exception.localizedMessage)
                        }
                )?.let { disposables.add(it) }
    }

    fun editPlaceSelected(place: Place, context: Context?) {
        context?.let {
            val intent = Intent(it, EditPlaceActivity::class.java)
            intent.putExtra("place", place)
            it.startActivity(intent)
        }
    }

    fun deletePlaceSelected(place: Place) {
        // With one place the size is 1, and 1 < 2, so the last-place event fires and no device
        // request is made.
        if (places.size < 2) {
            showCannotDeleteLastPlaceLiveData.value = true
            return
        }
        loadPlaceDevices(place)
    }

    fun onAddPlaceClicked(context: Context?) {
        context?.let {
            val intent = Intent(it, NewPlaceActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun onDeletePlaceConfirmed(place: Place) {
        showLoadingDialogLiveData.value = true
        repository.deletePlace(place)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        {
                            showLoadingDialogLiveData.value = false
                            // Reloading after success makes both the shown list and the places
                            // count reflect the deletion.
                            loadPlaces()
                        },
                        { e ->
                            showLoadingDialogLiveData.value = false
                            Timber.tag("DeletePlace").e(e, e.localizedMessage)
                        }
                )?.let { disposables.add(it) }
    }

    fun refreshItems() {
        loadPlaces()
    }

    private fun loadPlaceDevices(place: Place) {
        showLoadingDialogLiveData.value = true
        // The !! throws if the place has no id.
        devicesRepository.fetchAllDevices(place.id!!)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        { devices: Devices ->
                            if (((devices.alarmCentrals?.size ?: 0) + (devices.videoDevices?.size ?: 0)) > 0) {
                                showDeletePlaceWithDevicesDialogLiveData.value = place
                            } else {
                                showDeletePlaceDialogLiveData.value = place
                            }
                            showLoadingDialogLiveData.value = false
                        },
                        { error: Throwable ->
                            showLoadingDialogLiveData.value = false
                            Timber.tag("loadPlaceDevices").e(error.localizedMessage ?: "unknown")
                        }
                )?.let { disposables.add(it) }
    }

    /**
     * The check and clear of waitingRefreshToken happen under one lock, so a second call after the
     * first sees false and does nothing.
     */
    @Synchronized
    fun onTokenRefreshed() {
        if (waitingRefreshToken) {
            waitingRefreshToken = false
            loadPlaces()
        }
    }

    override fun onCleared() {
        // Disposes pending requests so their callbacks no longer update this ViewModel's LiveData.
        disposables.clear()
        super.onCleared()
    }

}
