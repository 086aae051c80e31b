/*
 * Runs group create, update and delete requests for the UI, executing each repository chain on the
 * io scheduler and delivering the outcome on the main thread. One Disposable holds whichever
 * request is in flight, so starting another disposes the previous one, and onCleared disposes it
 * when the ViewModel ends. As each repository call succeeds, GroupManager's local data is updated
 * and an analytics event tagged with origin is sent, before observers hear the result. Observers
 * see a loading flag plus one-shot events carrying either a group id or, for errors, a string
 * resource id.
 */
package br.com.pelretra.guardianrefactor.modules.group

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.group.Group
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.utils.extensions.groupRequest
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.DevicePair
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.repositories.GroupsRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class GroupViewModel : ViewModel() {
    private val groupsRepository: GroupsRepository by lazy { GroupsRepository() }
    /**
     * Shared by update, create and delete: each disposes the current subscription before replacing
     * it, so only the latest request's callbacks run.
     */
    private var disposable: Disposable? = null

    private val _loadingLiveData = MutableLiveData(false)
    /**
     * Carries a string resource id, taken from the API exception when it has one, otherwise an
     * operation-specific default.
     */
    private val _onErrorLiveData = SingleLiveEvent<Int>()
    private val _onGroupUpdatedLiveEvent = SingleLiveEvent<Int>()
    /**
     * Fired only by create, when the group was created but linking its devices failed.
     */
    private val _onGroupPartialSuccessLiveEvent = SingleLiveEvent<Int>()
    private val _onGroupRemovedLiveEvent = SingleLiveEvent<Int>()

    val loadingLiveData: LiveData<Boolean> get() = _loadingLiveData
    val onErrorLiveData: LiveData<Int> get() = _onErrorLiveData
    val onGroupUpdatedLiveEvent: LiveData<Int> get() = _onGroupUpdatedLiveEvent
    val onGroupPartialSuccessLiveEvent: LiveData<Int> get() = _onGroupPartialSuccessLiveEvent
    val onGroupRemovedLiveEvent: LiveData<Int> get() = _onGroupRemovedLiveEvent

    /**
     * Attached to every analytics event sent here; it stays empty unless a caller sets it before
     * submitting.
     */
    var origin: String = ""

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    /**
     * An id of -1 marks an unsaved group, which is created; any other id is updated. On update a
     * null selection leaves membership untouched because both diffs are empty, whereas an empty
     * list unlinks every device currently in the group.
     */
    fun onGroupSubmitted(group: Group, selectedDevices: List<DevicePair>? = null) {
        val groupId = group.id
        if (groupId != -1) {
            val devicesGroupLink = selectedDevices?.let {
                getDevicesGroupLink(groupId, it)
            } ?: Pair(emptyList(), emptyList())
            updateGroup(group, devicesGroupLink.first, devicesGroupLink.second)
        } else {
            createGroup(group, selectedDevices ?: emptyList())
        }
    }

    /**
     * A null id, or an id GroupManager cannot find, is ignored with no loading or error event.
     */
    fun onGroupSelectedToDelete(groupId: Int?) {
        groupId?.let { GroupManager.getGroupById(it) }?.let { group ->
            deleteGroup(group)
        }
    }

    // Returns the selected devices not yet in the group (to link) and the group's devices no longer selected (to unlink)
    private fun getDevicesGroupLink(groupId: Int, selectedDevices: List<DevicePair>): Pair<List<DevicePair>, List<DevicePair>> {
        val devicesInGroup = GroupManager.getDevicesForGroupId(groupId)
        // Membership is compared with DevicePair equality via contains. Example: group holds {A,
        // B}, selection is {B, C}, so link is {C} and unlink is {A}.
        val devicesToLink = selectedDevices.filterNot { devicesInGroup.contains(it) }
        val devicesToUnlink = devicesInGroup.filterNot { selectedDevices.contains(it) }
        return Pair(devicesToLink, devicesToUnlink)
    }

    private fun updateGroup(
        group: Group,
        devicesToLink: List<DevicePair> = emptyList(),
        devicesToUnlink: List<DevicePair> = emptyList()
    ) {
        // A disposed request never reaches its callbacks, so the new request's success or error
        // handler is what clears this flag.
        _loadingLiveData.value = true
        disposable?.dispose()
        disposable = getUpdateRequests(group, devicesToLink, devicesToUnlink)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onGroupUpdateSuccess(it) },
                { onGroupUpdateFailed(it) }
            )
    }

    private fun createGroup(
        group: Group,
        devicesToLink: List<DevicePair> = emptyList()
    ) {
        _loadingLiveData.value = true
        disposable?.dispose()
        disposable = getCreateRequests(group, devicesToLink)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onGroupCreateSuccess(it) },
                { onGroupCreateFailed(it) }
            )
    }

    private fun deleteGroup(group: Group) {
        val groupId = group.id
        _loadingLiveData.value = true
        disposable?.dispose()
        disposable = groupsRepository
            .deleteGroup(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onGroupDeleteSuccess(groupId) },
                { onGroupDeleteFailed(it) }
            )
    }

    private fun getUpdateRequests(
        group: Group,
        devicesToLink: List<DevicePair> = emptyList(),
        devicesToUnlink: List<DevicePair> = emptyList()
    ): Single<Int> {
        val groupId = group.id

        // These side effects run as soon as this request succeeds, independently of the link and
        // unlink requests zipped with it.
        val groupEditRequest = groupsRepository.updateGroup(groupId, group)
            .doOnSuccess {
                GroupManager.addGroup(it)
                FirebaseAnalyticsHelper.sendGroupUpdatedEvent(origin)
            }

        // An empty list becomes Single.just(true), so zip still receives three sources without a
        // network call.
        val devicesToLinkRequest = if (devicesToLink.isEmpty()) {
            Single.just(true)
        } else {
            // The link call completes without a value; toSingleDefault turns it into a Single so
            // it can be zipped.
            groupsRepository.linkDevicesToGroup(groupId, devicesToLink.groupRequest)
                .doOnComplete {
                    GroupManager.addDevicesToGroupFromList(groupId, devicesToLink)
                    FirebaseAnalyticsHelper.sendLinkDevicesWithGroupEvent(origin)
                }
                .toSingleDefault(true)
        }

        val devicesToUnlinkRequest = if (devicesToUnlink.isEmpty()) {
            Single.just(true)
        } else {
            groupsRepository.unlinkDevicesToGroup(groupId, devicesToUnlink.groupRequest)
                .doOnComplete {
                    GroupManager.removeGroupOnDevicesFromList(devicesToUnlink)
                    FirebaseAnalyticsHelper.sendUnlinkDevicesWithGroupEvent(origin)
                }
                .toSingleDefault(true)
        }

        // zip emits only after all three sources succeed, discarding their values and passing on
        // the group id; an error from any source goes to onGroupUpdateFailed.
        return Single.zip(groupEditRequest, devicesToLinkRequest, devicesToUnlinkRequest) { _, _, _ ->
            groupId
        }
    }

    private fun getCreateRequests(
        group: Group,
        devicesToLink: List<DevicePair> = emptyList()
    ): Single<Pair<Int, Boolean>> {
        // Devices are linked using the id of the group the server returns, not the submitted
        // group, whose id is -1.
        return groupsRepository.createGroup(group)
            .doOnSuccess {
                GroupManager.addGroup(it)
                FirebaseAnalyticsHelper.sendGroupCreatedEvent(origin)
            }
            .flatMap { createdGroup ->
                val groupId = createdGroup.id

                if (devicesToLink.isEmpty()) {
                    // With no devices to link, creation alone counts as full success.
                    Single.just(Pair(groupId, true))
                } else {
                    // A failed link still reports the created group, flagged as partial success
                    groupsRepository.linkDevicesToGroup(groupId, devicesToLink.groupRequest)
                        .doOnComplete {
                            GroupManager.addDevicesToGroupFromList(groupId, devicesToLink)
                            FirebaseAnalyticsHelper.sendLinkDevicesWithGroupEvent(origin)
                        }
                        .toSingleDefault(Pair(groupId, true))
                        .onErrorReturnItem(Pair(groupId, false))
                }
            }
    }

    private fun onGroupUpdateSuccess(groupId: Int) {
        _loadingLiveData.value = false
        _onGroupUpdatedLiveEvent.value = groupId
    }

    /**
     * The Boolean is false only when the group was created but linking failed; both cases carry
     * the new group's id.
     */
    private fun onGroupCreateSuccess(successPair: Pair<Int, Boolean>) {
        val (groupId, success) = successPair
        _loadingLiveData.value = false
        if (success) {
            _onGroupUpdatedLiveEvent.value = groupId
        } else {
            _onGroupPartialSuccessLiveEvent.value = groupId
        }
    }

    /**
     * Unlike create and update, which change GroupManager in doOnSuccess upstream of observeOn,
     * delete removes the group from the cache here on the main thread.
     */
    private fun onGroupDeleteSuccess(groupId: Int) {
        _loadingLiveData.value = false
        GroupManager.removeGroup(groupId)
        FirebaseAnalyticsHelper.sendGroupDeletedEvent(origin)
        _onGroupRemovedLiveEvent.value = groupId
    }

    private fun onGroupUpdateFailed(throwable: Throwable) {
        _loadingLiveData.value = false
        // The update-specific default is used when the error is not a GuardianApiException or its
        // resource is null.
        _onErrorLiveData.value = getErrorMessage(throwable) ?: R.string.group_update_error
    }

    private fun onGroupCreateFailed(throwable: Throwable) {
        _loadingLiveData.value = false
        _onErrorLiveData.value = getErrorMessage(throwable) ?: R.string.group_create_error
    }

    private fun onGroupDeleteFailed(throwable: Throwable) {
        _loadingLiveData.value = false
        _onErrorLiveData.value = getErrorMessage(throwable) ?: R.string.group_delete_error
    }

    /**
     * Any other throwable, such as a network failure, yields null, so each caller falls back to
     * its own default message.
     */
    private fun getErrorMessage(throwable: Throwable): Int? =
        (throwable as? GuardianApiException)?.messageResource
}
