/*
 * Saves an association rule through the repository, creating it or updating it depending on edit
 * mode, and reports progress to the UI through LiveData. Both paths set loading, drop any earlier
 * request, run the repository call on the IO scheduler and deliver on the main thread. Success
 * passes through handleSuccess, which clears loading, stores the rule in AssociationManager and
 * publishes it. Failures clear loading and emit a string resource id, taken from a
 * GuardianApiException or a default for that operation.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.models.AssociationRuleRequest
import br.com.pelretra.guardianrefactor.utils.network.repositories.AssociationRuleRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AddAssociationRuleViewModel : ViewModel() {

    private val rulesRepository by lazy { AssociationRuleRepository() }
    /**
     * The one tracked request, shared by create and update; each save replaces it, and it is
     * disposed when the ViewModel is cleared.
     */
    private var disposable: Disposable? = null

    private val _loadingLiveData = MutableLiveData<Boolean>()
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    /**
     * The second value is the alarm device's firmware-support flag; it is null after an update or
     * when AlarmManager has no device with that id.
     */
    private val _successLiveData = MutableLiveData<Pair<AssociationRule, Boolean?>>()

    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData
    val successLiveData: LiveData<Pair<AssociationRule, Boolean?>> = _successLiveData

    override fun onCleared() {
        // Disposing stops a pending request's callbacks from writing LiveData after the ViewModel
        // is gone.
        disposable?.dispose()
        super.onCleared()
    }

    fun saveAssociationRule(rule: AssociationRule, inEditMode: Boolean) {
        if (inEditMode) {
            updateAssociationRule(rule)
        } else {
            createAssociationRule(rule)
        }
    }

    // region Create Association Rule

    private fun createAssociationRule(rule: AssociationRule) {
        _loadingLiveData.value = true

        // Cancels an earlier save so its result cannot arrive after and overwrite this one.
        disposable?.dispose()
        disposable = rulesRepository.createAssociationRule(rule)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { createdRule ->
                    val isFirmwareSupported = AlarmManager.getAlarmDeviceById(rule.alarmDevice.id)?.isFirmwareSupported
                    handleSuccess(createdRule, isFirmwareSupported)
                },
                ::onCreateAssociationError
            )
    }

    private fun onCreateAssociationError(throwable: Throwable) {
        _loadingLiveData.value = false
        _errorMessageLiveData.value = getErrorMessage(throwable) ?: R.string.rule_register_error_default
    }

    // endregion

    // region Update Association Rule

    private fun updateAssociationRule(rule: AssociationRule) {
        // An unknown rule id returns here silently, so no loading, success or error is emitted.
        val loadedRule = AssociationManager.getRuleById(rule.id) ?: return

        _loadingLiveData.value = true

        // Only send the alarm device when it changed
        val request = AssociationRuleRequest(
            id = rule.id,
            friendlyName = rule.friendlyName,
            videoDevice = rule.videoDevice,
            alarmDevice = if (rule.alarmDevice != loadedRule.alarmDevice) rule.alarmDevice else null
        )

        disposable?.dispose()
        disposable = rulesRepository.updateAssociationRule(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleSuccess, ::onUpdateAssociationError)
    }

    private fun onUpdateAssociationError(throwable: Throwable) {
        _loadingLiveData.value = false
        _errorMessageLiveData.value = getErrorMessage(throwable) ?: R.string.rule_update_error_default
    }

    //endregion

    private fun handleSuccess(rule: AssociationRule, isFirmwareSupported: Boolean? = null) {
        _loadingLiveData.value = false
        // The manager is updated before observers are notified, so they read the saved rule.
        AssociationManager.updateRule(rule)
        _successLiveData.value = rule to isFirmwareSupported
    }

    private fun getErrorMessage(throwable: Throwable): Int? {
        // A null result makes each caller fall back to its own default message.
        return if (throwable is GuardianApiException) throwable.messageResource else null
    }
}
