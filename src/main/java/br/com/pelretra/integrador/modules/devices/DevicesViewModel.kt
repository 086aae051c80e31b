/*
 * Backs a device list screen for one place, loading its alarm centrals and video devices from a
 * repository and publishing list items and UI state through LiveData. Navigation methods put the
 * chosen object into an Intent extra and start the matching activity. Deletions run as Rx chains
 * that end by reloading the list, and the name sync runs a fixed order of steps: sectors, then
 * PGMs for AMT_8000 centrals that have PGMs, then saving the central, then users, then a reload.
 * The loading flag is raised before each operation and lowered when its chain ends. The device
 * lists cached by the last load feed the add-device screen.
 */
package br.com.pelretra.integrador.modules.devices

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.AlarmException
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.addDevicePartitions.AddDevicePartitionsActivity
import br.com.pelretra.integrador.modules.addmanually.cloud.form.CloudFormActivity
import br.com.pelretra.integrador.modules.devicecameras.DeviceCamerasActivity
import br.com.pelretra.integrador.modules.editAlarmCentral.EditAlarmCentralActivity
import br.com.pelretra.integrador.modules.editVideoDevice.EditVideoDeviceActivity
import br.com.pelretra.integrador.modules.founddevices.FoundDevicesActivity
import br.com.pelretra.integrador.modules.pgms.PgmsActivity
import br.com.pelretra.integrador.modules.playback.PlaybackActivity
import br.com.pelretra.integrador.modules.sectors.SectorsActivity
import br.com.pelretra.integrador.utils.enums.DeviceItemType
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.DeviceListItem
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * Each Rx chain is subscribed on the io scheduler and observed on the main thread, so every
 * LiveData write below uses value rather than postValue.
 */
class DevicesViewModel: ViewModel() {
    /**
     * Can be set to null, not only true or false, when the fetched alarm central list is absent.
     */
    var showEmptyStateLiveData = MutableLiveData<Boolean>()
    var itemsListLiveData = MutableLiveData<List<DeviceListItem>>()
    var showLoadingDialogLiveData = MutableLiveData<Boolean>()
    /**
     * Carries string resource ids rather than text; the error event below does the same.
     */
    var messageDialogLiveData = SingleLiveEvent<Int>()
    var errorDialogLiveData = SingleLiveEvent<Int>()
    /**
     * Set by onDeletePressed to ask for confirmation; the removal itself runs only in
     * deleteAlarmCentral.
     */
    var deleteAlarmConfirmationDialogLiveData = SingleLiveEvent<AlarmCentral>()
    var devicesUpdatedLiveData = SingleLiveEvent<Boolean>()
    var deleteVideoDeviceConfirmationDialogLiveData = SingleLiveEvent<VideoDevice>()
    var stopLiveVideoIfPlayingLiveData = MutableLiveData<Boolean>()

    private val crashlytics = FirebaseCrashlytics.getInstance()
    private val devicesRepository = DevicesApiRepositoryImpl()

    /**
     * Holds the latest delete subscription and is overwritten on every delete call.
     */
    private var disposable: Disposable? = null
    /**
     * Disposed before each new fetch, so only the newest load can update the list.
     */
    private var loadDisposable: Disposable? = null
    private val syncDisposables = CompositeDisposable()
    /**
     * Reset to empty at the start of every load, and replaced by the fetched lists only when the
     * result is not the empty state.
     */
    private var videoDevices: List<VideoDevice>? = null
    private var alarmCentrals: List<AlarmCentral>? = null
    /**
     * Stored by onDeletePressed and run once after a successful video deletion; a failed deletion
     * leaves it in place.
     */
    private var videoDeletedCallback: (() -> Unit)? = null

    fun onResume() {
        showLoadingDialogLiveData.value = true
        loadDevices(PreferencesHelper.selectedPlaceId)
    }

    fun playAll(context: Context, videoDevice: VideoDevice) {
        val intent = Intent(context, PlaybackActivity::class.java)
        // The cameras list is passed as it is, so it must already be an ArrayList of Parcelable
        // items.
        intent.putParcelableArrayListExtra("cameras", videoDevice.cameras)
        context.startActivity(intent)
    }

    fun showSeeSectors(context: Context, alarmCentral: AlarmCentral) {
        val intent = Intent(context, SectorsActivity::class.java)
        intent.putExtra("alarmCentral", alarmCentral)
        context.startActivity(intent)
    }

    fun showMoreControls(context: Context, alarmCentral: AlarmCentral) {
        val intent = Intent(context, PgmsActivity::class.java)
        intent.putExtra("alarmCentral", alarmCentral)
        context.startActivity(intent)
    }

    fun showCamera(context: Context, camera: Camera) {
        val intent = Intent(context, PlaybackActivity::class.java)
        // Wraps the single camera in a list so PlaybackActivity gets the same "cameras" extra
        // shape that playAll sends.
        intent.putParcelableArrayListExtra("cameras", arrayListOf(camera))
        context.startActivity(intent)
    }

    fun addButtonClicked(context: Context) {
        startFoundDevicesScreen(context)
    }

    fun showDeviceCameras(context: Context, videoDevice: VideoDevice) {
        val intent = Intent(context, DeviceCamerasActivity::class.java)
        intent.putExtra("videoDevice", videoDevice)
        context.startActivity(intent)
    }

    fun updateSelectedPlace(selectedPlace: Place? = null) {
        // Without a place argument the stored preference id is used; the given place id is not
        // written back to preferences.
        val placeId: Int = selectedPlace?.id ?: PreferencesHelper.selectedPlaceId

        showLoadingDialogLiveData.value = true
        // Clears the list so devices of the previous place are not shown while the new fetch runs.
        itemsListLiveData.value = emptyList()
        loadDevices(placeId)
    }

    fun deleteAlarmCentral(alarmCentral: AlarmCentral) {
        val placeId = PreferencesHelper.selectedPlaceId
        showLoadingDialogLiveData.value = true

        disposable = devicesRepository.deleteAlarmCentral(placeId, alarmCentral)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe ({
                disposable?.dispose()
                // AlarmHelper is told of the removal before the reload rebuilds the list.
                AlarmHelper.deleted(alarmCentral)
                messageDialogLiveData.value = R.string.device_removal_success
                // Only alarm central removal raises this event; video removal does not.
                devicesUpdatedLiveData.value = true
                // The loading dialog stays up here and is lowered by loadDevices when the fetch
                // ends.
                loadDevices(placeId)
            }, { throwable ->
                disposable?.dispose()
                throwable.printStackTrace()
                showLoadingDialogLiveData.value = false
                errorDialogLiveData.value = R.string.error_deleting_device
            })
    }

    fun deleteVideoDevice(videoDevice: VideoDevice) {
        val placeId = PreferencesHelper.selectedPlaceId
        showLoadingDialogLiveData.value = true

        // andThen starts the Dahua connection removal only after the repository deletion
        // completes, so a failed deletion skips it.
        disposable = devicesRepository.deleteVideoDevice(placeId, videoDevice)
            ?.andThen(DahuaSDK.deleteConnection(videoDevice))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe ({
                disposable?.dispose()
                videoDeletedCallback?.invoke()
                // Cleared after use so a later deletion cannot call the same callback again.
                videoDeletedCallback = null
                messageDialogLiveData.value = R.string.device_removal_success
                loadDevices(placeId)
            }, { throwable ->
                disposable?.dispose()
                throwable.printStackTrace()
                showLoadingDialogLiveData.value = false
                errorDialogLiveData.value = R.string.error_deleting_device
            })
    }

    fun getSectorsName(context: Context, alarmCentral: AlarmCentral) {
        showLoadingDialogLiveData.value = true

        // The subscription goes into syncDisposables, so onCleared cancels a sync still in
        // progress.
        AlarmHelper.getAlarmManagerFor(alarmCentral).getSectorsName()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { updatedAlarmCentral ->
                if (alarmCentral.model == AlarmModel.AMT_8000 && (alarmCentral.pgms?.size ?: 0) > 0) {
                    getPgmsName(context, updatedAlarmCentral)
                } else {
                    updateSectorsName(context, updatedAlarmCentral)
                }
            }, { error ->
                showLoadingDialogLiveData.value = false
                if (error is AlarmException) {
                    // A new AlarmException built from the INVALID_COMMAND resource gives the
                    // reference message; a matching message selects the version error toast.
                    val defaultErrorMessage = AlarmException(AlarmResponse.INVALID_COMMAND.messageResource).message
                    if (error.message == defaultErrorMessage) {
                        Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_version), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_generic), Toast.LENGTH_LONG).show()
                    }
                } else if (error.message == "DISCONNECTED") {
                    Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_disconnected), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_generic), Toast.LENGTH_LONG).show()
                }
            }).also { syncDisposables.add(it) }
    }

    private fun updateSectorsName(context: Context, alarmCentral: AlarmCentral) {
        // The place id is sent as a String here, unlike the Int the other repository calls take.
        devicesRepository.updateAlarmCentral(PreferencesHelper.selectedPlaceId.toString(), alarmCentral)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // The central returned by the server is pushed into the alarm manager and then
                // used for the users step.
                AlarmHelper.getAlarmManagerFor(alarmCentral).updateAlarmCentral(it)
                getUsersName(context, it)
            }, {
                showLoadingDialogLiveData.value = false
                Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_generic), Toast.LENGTH_LONG).show()
            })?.let { syncDisposables.add(it) }
    }

    private fun getUsersName(context: Context, alarmCentral: AlarmCentral) {
        // The flag is already up from the earlier sync steps; setting it again keeps it up when
        // this step starts the chain.
        showLoadingDialogLiveData.value = true

        AlarmHelper.getAlarmManagerFor(alarmCentral).getUsersName(alarmCentral)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showLoadingDialogLiveData.value = false
                // Ends the sync chain by rebuilding the list from the server.
                loadDevices(PreferencesHelper.selectedPlaceId)
                Toast.makeText(context, context.getString(R.string.sync_sectors_names_success), Toast.LENGTH_LONG).show()
            }, { error ->
                showLoadingDialogLiveData.value = false
                if (error is AlarmException) {
                    val defaultErrorMessage = AlarmException(AlarmResponse.INVALID_COMMAND.messageResource).message
                    if (error.message == defaultErrorMessage) {
                        Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_version), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_generic), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_generic), Toast.LENGTH_LONG).show()
                }
            }).also { syncDisposables.add(it) }
    }

    /**
     * The value that getPgmsName emits is ignored, and the chain goes on to updateSectorsName with
     * the central that was passed in.
     */
    fun getPgmsName(context: Context, alarmCentral: AlarmCentral) {
        showLoadingDialogLiveData.value = true

        AlarmHelper.getAlarmManagerFor(alarmCentral).getPgmsName(alarmCentral)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                updateSectorsName(context, alarmCentral)
            }, { error ->
                showLoadingDialogLiveData.value = false
                if (error is AlarmException) {
                    val defaultErrorMessage = AlarmException(AlarmResponse.INVALID_COMMAND.messageResource).message
                    if (error.message == defaultErrorMessage) {
                        Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_version), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_generic), Toast.LENGTH_LONG).show()
                    }
                } else if (error.message == "DISCONNECTED") {
                    Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_disconnected), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_generic), Toast.LENGTH_LONG).show()
                }
            }).also { syncDisposables.add(it) }
    }

    fun onPartitionsPressed(context: Context, alarmCentral: AlarmCentral) {
        val intent = Intent(context, AddDevicePartitionsActivity::class.java)
        intent.putExtra("alarmCentral", alarmCentral)
        context.startActivity(intent)
    }

    fun onEditPressed(context: Context, alarmCentral: AlarmCentral) {
        val intent = Intent(context, EditAlarmCentralActivity::class.java)
        intent.putExtra("alarmCentral", alarmCentral)
        context.startActivity(intent)
    }

    fun onDeletePressed(alarmCentral: AlarmCentral) {
        deleteAlarmConfirmationDialogLiveData.value = alarmCentral
    }

    fun onEditPressed(context: Context, videoDevice: VideoDevice) {
        // P2P devices are edited in the cloud form; all others use the plain edit screen.
        val navigationClass =
            if (videoDevice.isP2P) CloudFormActivity::class.java
            else EditVideoDeviceActivity::class.java

        val intent = Intent(context, navigationClass)
        intent.putExtra("videoDevice", videoDevice)
        context.startActivity(intent)
    }

    fun onDeletePressed(videoDevice: VideoDevice, deletedCallback: () -> Unit) {
        // The callback is kept until deleteVideoDevice succeeds; a second press replaces it.
        videoDeletedCallback = deletedCallback
        deleteVideoDeviceConfirmationDialogLiveData.value = videoDevice
    }

    fun onPullToRefreshTriggered() {
        loadDevices(PreferencesHelper.selectedPlaceId)
    }

    fun onPause() {
        // Only raises the flag; stopping playback is left to whoever observes it.
        stopLiveVideoIfPlayingLiveData.value = true
    }

    override fun onCleared() {
        // clear disposes the sync subscriptions but leaves the container usable.
        syncDisposables.clear()
        disposable?.dispose()
        loadDisposable?.dispose()
        super.onCleared()
    }

    private fun startFoundDevicesScreen(context: Context) {
        val intent = Intent(context, FoundDevicesActivity::class.java)

        // Extras are added only for non-null lists. While a load runs both lists are empty, so the
        // screen gets empty extras.
        videoDevices?.let {
            intent.putParcelableArrayListExtra("videoDevices", ArrayList(it))
        }

        alarmCentrals?.let {
            intent.putParcelableArrayListExtra("alarmCentrals", ArrayList(it))
        }

        context.startActivity(intent)
    }

    private fun loadDevices(placeId: Int) {
        // Resetting first means a failed fetch or an empty result leaves both caches empty.
        videoDevices = emptyList()
        alarmCentrals = emptyList()

        loadDisposable?.dispose()
        loadDisposable = devicesRepository.fetchAllDevices(placeId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ devices ->
                 loadDisposable?.dispose()

                // null when the alarm centrals list is missing
                showEmptyStateLiveData.value =
                    devices.alarmCentrals?.let { it.isEmpty() && (devices.videoDevices?.isEmpty() == true) }
                if (showEmptyStateLiveData.value == true) {
                    itemsListLiveData.value = emptyList()
                    showLoadingDialogLiveData.value = false
                    // This early return skips updating the caches and hasVideoDevice.
                    return@subscribe
                }

                // Items go in this order: alarm central controllers, then video devices, then PGM
                // controllers, then the bottom spacer.
                val list = ArrayList<DeviceListItem>()

                alarmCentrals = devices.alarmCentrals
                devices.alarmCentrals?.forEach {
                    list.add(
                        DeviceListItem(
                            DeviceItemType.ALARM_CENTRAL_CONTROLLER,
                            it
                        )
                    )
                }

                videoDevices = devices.videoDevices
                // A null video list gives false.
                PreferencesHelper.hasVideoDevice = videoDevices?.any() ?: false
                devices.videoDevices?.forEach {
                    // For example, 3 cameras give MULTIPLE_VIDEO, while 1 or 0 cameras give
                    // SINGLE_VIDEO.
                    val type = if (it.cameras.size > 1) DeviceItemType.MULTIPLE_VIDEO else DeviceItemType.SINGLE_VIDEO
                    list.add(DeviceListItem(type, null, it))

                    if (it.cameras.size > 1) {
                        // The cameras are sorted in place by order; sortBy puts null keys, from
                        // null cameras or null order, first.
                        it.cameras.sortBy { camera ->
                            camera?.order
                        }
                    }
                }

                // A central with PGMs appears twice, once as an alarm controller and again as a
                // PGM controller.
                devices.alarmCentrals?.filter { !it.pgms.isNullOrEmpty() }?.forEach {
                    list.add(DeviceListItem(DeviceItemType.PGM_CONTROLLER, it))
                }

                // Always added last, so even a list with no devices has one item.
                list.add(DeviceListItem(DeviceItemType.BOTTOM_SPACE))
                itemsListLiveData.value = list
                showLoadingDialogLiveData.value = false
            }, { throwable ->
                loadDisposable?.dispose()
                // The error is logged and the previous list stays on screen, with no error dialog
                // shown.
                crashlytics.recordException(throwable)
                showLoadingDialogLiveData.value = false
                Timber.tag("ERROR").e(throwable.localizedMessage ?: "unknown")
            })
    }
}
