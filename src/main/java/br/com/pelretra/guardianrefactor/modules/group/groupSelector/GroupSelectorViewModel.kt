/*
 * Links a device to a chosen group on the server and reports the outcome to the screen.
 * onGroupSelected records the choice and starts the request on an IO thread. The result comes back
 * on the main thread. On success it updates GroupManager, logs an analytics event tagged with
 * origin and fires a one-shot event. On failure it posts an error string id. loadingLiveData is
 * true while a request is running.
 */
package br.com.pelretra.guardianrefactor.modules.group.groupSelector

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.utils.extensions.groupRequest
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.DevicePair
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class GroupSelectorViewModel : ViewModel() {

    private val groupsRepository by lazy { GroupsRepository() }

    private var disposable: Disposable? = null

    private val _loadingLiveData = MutableLiveData(false)
    private val _onGroupSelectedLiveEvent = SingleLiveEvent<Unit>()
    private val _errorMessageLiveData = SingleLiveEvent<Int>()

    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val onGroupSelectedLiveEvent: SingleLiveEvent<Unit> = _onGroupSelectedLiveEvent
    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData

    /**
     * This is set before the request starts, so it holds the last choice even if linking fails.
     */
    var selectedGroup: Pair<Int, DevicePair>? = null
        private set

    /**
     * Sent with the success analytics event; it stays empty unless it is set.
     */
    var origin: String = ""

    /**
     * Cancels any request still in flight when the ViewModel is cleared.
     */
    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun onGroupSelected(groupId: Int, devicePair: DevicePair) {
        val selected = groupId to devicePair
        this.selectedGroup = selected

        linkDeviceWithGroup(selected)
    }

    private fun linkDeviceWithGroup(linkPair: Pair<Int, DevicePair>) {
        val (groupId, devicePair) = linkPair
        val deviceRequest = devicePair.groupRequest

        _loadingLiveData.value = true

        // Disposes any earlier request first, so only the latest selection's result reaches the
        // callbacks.
        disposable?.dispose()
        disposable = groupsRepository.linkDevicesToGroup(groupId, deviceRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onGroupAddSuccess(groupId, devicePair) }, { onGroupAddFailed() })
    }

    private fun onGroupAddSuccess(groupId: Int, devicePair: DevicePair) {
        // Both outcomes turn loading off before doing anything else.
        _loadingLiveData.value = false
        GroupManager.addDeviceToGroup(groupId, devicePair)

        FirebaseAnalyticsHelper.sendLinkDevicesWithGroupEvent(origin)
        _onGroupSelectedLiveEvent.call()
    }

    private fun onGroupAddFailed() {
        _loadingLiveData.value = false
        _errorMessageLiveData.value = R.string.group_unlink_error
    }
}
