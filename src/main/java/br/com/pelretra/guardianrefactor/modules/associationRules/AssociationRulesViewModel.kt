/*
 * Keeps the screen's list of association rule items, built from AssociationManager's rules, and
 * keeps both in step as rules are updated or deleted. Each change is reported once through a
 * single-shot LiveData carrying the affected item, and failures carry a string resource id.
 * Deletes call the repository on the io scheduler and change local state on the main thread only
 * after success, with a loading flag set for the duration.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.models.AssociationRuleItem
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.repositories.AssociationRuleRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AssociationRulesViewModel : ViewModel() {
    /**
     * Rebuilt in init; it holds items only for rules that map to a sector and channel.
     */
    private var ruleItemsList: MutableList<AssociationRuleItem> = ArrayList()
    private val rulesRepository by lazy {
        AssociationRuleRepository()
    }
    /**
     * Holds every delete subscription until onCleared disposes them together.
     */
    private val disposable = CompositeDisposable()

    private val _ruleUpdatedLiveData = SingleLiveEvent<AssociationRuleItem>()
    private val _ruleDeletedLiveData = SingleLiveEvent<AssociationRuleItem>()
    private val _loadingLiveData = MutableLiveData<Boolean>()
    private val _errorMessageLiveData = SingleLiveEvent<Int>()

    val ruleUpdatedLiveData: LiveData<AssociationRuleItem> = _ruleUpdatedLiveData
    val ruleDeletedLiveData: LiveData<AssociationRuleItem> = _ruleDeletedLiveData
    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData

    init {
        ruleItemsList = AssociationManager.getRules()
            .mapNotNull { getAssociationItemForRule(it) }
            .toMutableList()
    }

    /**
     * Disposes the pending deletes so their callbacks never run after the ViewModel is cleared.
     */
    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    fun getAssociationRules(): List<AssociationRuleItem> {
        // Hands out the backing list itself, so later updates and deletes here show through it.
        return ruleItemsList
    }

    fun updateRule(rule: AssociationRule) {
        // A rule that maps to no sector and channel is dropped silently: nothing is stored and no
        // event fires.
        val ruleItem = getAssociationItemForRule(rule) ?: return

        // AssociationManager is updated in both branches; only the local list differs, replacing
        // the matching item or appending a new one.
        val index = ruleItemsList.indexOfFirst { it.rule.id == rule.id }.takeIf { it != -1 }
        index?.let {
            AssociationManager.updateRule(rule)
            ruleItemsList[it] = ruleItem
        } ?: run {
            AssociationManager.updateRule(rule)
            ruleItemsList.add(ruleItem)
        }

        _ruleUpdatedLiveData.value = ruleItem
    }

    fun deleteRuleWithId(ruleId: Int) {
        // An id not in the local list fails at once with the delete error and makes no network
        // call.
        val ruleItem = ruleItemsList.find { it.rule.id == ruleId } ?: run {
            _errorMessageLiveData.value = R.string.rule_delete_error
            return
        }

        _loadingLiveData.value = true

        // Starting another delete keeps the previous one running, so its callbacks still fire.
        disposable.add(rulesRepository.removeAssociationRule(ruleId = ruleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _loadingLiveData.value = false
                    handleDeleteRuleSuccess(ruleItem)
                },
                {
                    _loadingLiveData.value = false
                    _errorMessageLiveData.value = R.string.rule_delete_error
                }))
    }

    /**
     * Local state changes only here, after the server delete succeeds: the manager and the list
     * lose the rule, and the analytics event is sent before the deleted event.
     */
    private fun handleDeleteRuleSuccess(ruleItem: AssociationRuleItem) {
        AssociationManager.removeRuleById(ruleItem.rule.id)
        FirebaseAnalyticsHelper.sendRuleAssociationDeletedEvent(AssociationRulesActivity::class.java.simpleName)
        ruleItemsList.remove(ruleItem)
        _ruleDeletedLiveData.value = ruleItem
    }

    private fun getAssociationItemForRule(rule: AssociationRule): AssociationRuleItem? {
        // Null when the manager finds no sector and channel pair for the rule; otherwise the pair
        // is unpacked into the item.
        return AssociationManager.getSectorAndChannelByRule(rule)?.let {
            val (sector, channel) = it
            AssociationRuleItem(rule = rule, sector = sector, channel = channel)
        }
    }
}
