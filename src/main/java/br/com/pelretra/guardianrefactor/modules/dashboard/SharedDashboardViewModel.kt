/*
 * Shares dashboard state between the hosting screen and its fragments. Each event (the loading
 * flag, a new intent, a bookmark activity result and a group refresh) is written to a private
 * MutableLiveData and exposed only as read-only LiveData. Setting a value notifies observers, and
 * LiveData requires these setters to run on the main thread.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.video.VideoManager

class SharedDashboardViewModel: ViewModel() {
    private val _loadingLiveData = MutableLiveData<Boolean>()
    val loadingLiveData: LiveData<Boolean> get() = _loadingLiveData

    /**
     * Stores the latest intent, so an observer that attaches later still receives the last one
     * delivered.
     */
    private val _onNewIntentLiveData = MutableLiveData<Intent>()
    val onNewIntentLiveData: LiveData<Intent> get() = _onNewIntentLiveData

    private val _updateBookmarkLiveData = MutableLiveData<ActivityResult>()
    val updateBookmarkLiveData: LiveData<ActivityResult> get() = _updateBookmarkLiveData

    /**
     * The Unit payload carries no data, and every updateGroups call still notifies observers
     * because LiveData dispatches even when the value is equal.
     */
    private val _updateGroupsLiveData = MutableLiveData<Unit>()
    val updateGroupsLiveData: LiveData<Unit> get() = _updateGroupsLiveData

    /**
     * These three flags are plain fields rather than LiveData, so changing them notifies no one
     * and readers must check them themselves.
     */
    var isFromNotification: Boolean = false
    var shouldGoToEvents: Boolean = false
    var shouldLoadResources: Boolean = false

    // Limit applies to the combined count of video and alarm devices
    fun isDeviceLimitReached(): Boolean = (VideoManager.getDevicesAmount() + AlarmManager.getDevicesAmount()) >= 21

    fun showLoadingDialog(shouldShowLoading: Boolean) {
        _loadingLiveData.value = shouldShowLoading
    }

    fun onNewIntent(intent: Intent) {
        _onNewIntentLiveData.value = intent
    }

    fun handleBookmarkResult(result: ActivityResult) {
        _updateBookmarkLiveData.value = result
    }

    fun updateGroups() {
        _updateGroupsLiveData.value = Unit
    }
}
