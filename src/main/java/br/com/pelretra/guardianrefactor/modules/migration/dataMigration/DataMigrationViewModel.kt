/*
 * Runs the migration screen's work and reports it through LiveData. startDataMigration picks one
 * of two migrations from SessionHelper.shouldDoDataMigration, runs it on the io scheduler and
 * delivers the outcome on the main thread. It publishes IN_PROGRESS first, then SUCCESSFUL or
 * FAILED. tryToLogout wraps SessionHelper's logout, turning loadingLiveData on and then off, and
 * publishes either the returned Intent or an error string resource id. Each operation keeps its
 * own Disposable, so calling it again cancels the earlier run, and onCleared disposes both.
 */
package br.com.pelretra.guardianrefactor.modules.migration.dataMigration

import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.utils.helpers.MigrationHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class DataMigrationViewModel : ViewModel() {
    private var migrationDisposable : Disposable? = null
    private var logoutDisposable : Disposable? = null

    private val _migrationStateLiveData = MutableLiveData<MigrationState>()
    val migrationStateLiveData : LiveData<MigrationState> = _migrationStateLiveData

    private val _loadingLiveData = MutableLiveData<Boolean>()
    val loadingLiveData : LiveData<Boolean> = _loadingLiveData

    private val _logoutLiveData = MutableLiveData<Intent>()
    val logoutLiveData : LiveData<Intent> = _logoutLiveData

    /**
     * Carries string resource ids from getApiErrorMessage, not message text.
     */
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    val errorMessageLiveData : LiveData<Int> = _errorMessageLiveData

    override fun onCleared() {
        migrationDisposable?.dispose()
        logoutDisposable?.dispose()
        super.onCleared()
    }

    fun startDataMigration() {
        // Set before the earlier run is disposed, so observers see IN_PROGRESS on every call,
        // including retries after FAILED.
        _migrationStateLiveData.value = MigrationState.IN_PROGRESS

        // Cancels a run still in flight so its late result cannot overwrite the state of this new
        // run.
        migrationDisposable?.dispose()

        if (SessionHelper.shouldDoDataMigration) {
            migrationDisposable = MigrationHelper
                .migrateData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // A full migration also counts as having updated the names, so both flags
                        // are written here.
                        PreferencesHelper.hasMigratedToV2 = true
                        PreferencesHelper.needToUpdatePgmsName = false
                        _migrationStateLiveData.value = MigrationState.SUCCESSFUL
                    },
                    {
                        _migrationStateLiveData.value = MigrationState.FAILED
                    }
                )
        } else {
            // Waits for userDataSingle to emit and ignores its value. Then, on the io thread, it
            // maps every device from AlarmManager to its model and passes that list to
            // migratePgmNames.
            migrationDisposable = SessionHelper
                .userDataSingle
                .flatMapCompletable { _ ->
                    MigrationHelper.migratePgmNames(
                        AlarmManager.getAlarmDevices().map { alarmDevice ->
                            alarmDevice.getAlarmDeviceModel
                        }
                    )
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Only the names flag is cleared on this path, and hasMigratedToV2 is left
                        // unchanged.
                        PreferencesHelper.needToUpdatePgmsName = false
                        _migrationStateLiveData.value = MigrationState.SUCCESSFUL
                    },
                    {
                        _migrationStateLiveData.value = MigrationState.FAILED
                    }
                )
        }
    }

    /**
     * loadingLiveData is reset to false in both callbacks, so the spinner ends whichever way the
     * logout finishes.
     */
    fun tryToLogout(context : Context) {
        _loadingLiveData.value = true

        logoutDisposable?.dispose()
        logoutDisposable = SessionHelper.tryToLogout(
            context = context,
            onSuccess = {
                _loadingLiveData.value = false
                _logoutLiveData.value = it
            },
            onError = {
                _loadingLiveData.value = false
                _errorMessageLiveData.value = getApiErrorMessage(it)
            }
        )
    }

    /**
     * For a GuardianApiException it returns that exception's own messageResource. For any other
     * Throwable it returns defaultValue, or default_error_message when defaultValue is null. For
     * example, an IOException with no default gives R.string.default_error_message.
     */
    private fun getApiErrorMessage(t : Throwable, defaultValue : Int? = null) : Int {
        return if (t is GuardianApiException) {
            t.messageResource
        } else {
            defaultValue ?: R.string.default_error_message
        }
    }
}
