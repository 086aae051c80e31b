/*
 * Backs a sector details screen: it holds one alarm sector, the camera linked to it if any, and a
 * stream player, and hands each to the view through LiveData fields. onCreate must run first
 * because it sets resourceProvider, the sector and the alarm central from the extras, and starts
 * loading the linked camera. Link, unlink and fetch calls go through DevicesApiRepositoryImpl on
 * the io scheduler, with results handled on the main thread. Bypass toggles record an expected
 * state that stateReceived later checks against the central's report. Snapshots use a handshake:
 * loadSnapshot shows loading and emits the camera, and the view answers with snapshotLoaded.
 */
package br.com.pelretra.integrador.modules.sectorDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.AMTServerProtocol
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.modules.base.AlarmControllerBaseViewModel
import br.com.pelretra.integrador.modules.playback.PlaybackActivity
import br.com.pelretra.integrador.modules.selectvideo.SelectVideoActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.DialogContent
import br.com.pelretra.integrador.utils.pokos.LinkDeviceRequest
import br.com.pelretra.integrador.utils.providers.ResourceProvider
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SectorDetailsViewModel : AlarmControllerBaseViewModel() {
    var cameraLiveData = MutableLiveData<Camera>()
    var sectorLiveData = MutableLiveData<Sector>()
    var playingLiveData = MutableLiveData<Boolean>()
    var streamPlayerLiveData = MutableLiveData<DahuaStreamPlayer>()

    var showPlayerLiveData = MutableLiveData<Boolean>()
    var showVideoLoadingLiveData = MutableLiveData<Boolean>()
    var showOptionMenuLiveData = MutableLiveData<Boolean>()
    /**
     * Carries a string resource id; the success event below carries two resource ids per event,
     * set by the link and unlink success handlers.
     */
    var errorMessageLiveData = SingleLiveEvent<Int>()
    var successMessageLiveData = SingleLiveEvent<List<Int>>()
    var hasVideoDevicesLiveData = MutableLiveData<Boolean>()
    var showSnapshotLiveData = MutableLiveData<Camera>()
    val warningMessageLiveEvent = SingleLiveEvent<String?>()

    /**
     * Set only in onCreate, and only when an alarm central was passed; otherwise it keeps no
     * value.
     */
    var isSwitchEnabled = MutableLiveData<Boolean>()

    private var devicesApiRepository = DevicesApiRepositoryImpl()
    /**
     * Collects the fetch, connect and link subscriptions so onCleared can dispose of them
     * together.
     */
    private val requestDisposables = CompositeDisposable()

    /**
     * Every assignment is mirrored into sectorLiveData, so the findSector refreshes in
     * stateReceived and ifCentralActivated reach the view.
     */
    private var sector: Sector? = null
        set(value) {
            field = value
            sectorLiveData.value = value
        }
    /**
     * Set from the fetched device or from camera.device after linking; playback can connect only
     * while it is non-null.
     */
    private var videoDevice: VideoDevice? = null
    /**
     * Becomes true after a successful link and is consumed once by checkFirmwareVersion.
     */
    private var linkDeviceMode = false

    private var isBypassed = false
    var isManualBypassed = false
    /**
     * Null means no bypass command is pending; set just before sending and cleared by
     * stateReceived after one comparison.
     */
    private var expectedBypassState: Boolean? = null
    private var expectedManualBypassState: Boolean? = null

    /**
     * A false playing flag together with a null player is what onPlayPauseButtonClicked reads as
     * no stream yet.
     */
    init {
        playingLiveData.value = false
        streamPlayerLiveData.value = null
        showPlayerLiveData.value = false
        showOptionMenuLiveData.value = false
    }

    fun onCreate(extras: Bundle, resourceProvider: ResourceProvider) {
        this.resourceProvider = resourceProvider

        // Without a "sector" extra the method stops here, so no central, camera or switch state is
        // loaded.
        sector = extras.getParcelable<Sector>("sector") ?: return
        val alarmCentral = extras.getParcelable<AlarmCentral>("alarmCentral")
        this.alarmCentral = alarmCentral
        alarmCentral?.let {
            ifCentralActivated(it)
        }
        // -1 is the default for a missing extra; takeIf turns it into null, so no camera is loaded
        // in that case.
        val cameraId = extras.getInt("cameraId", -1).takeIf { it != -1 }
        val placeId = PreferencesHelper.selectedPlaceId

        if (cameraId != null) {
            showLoadingLiveData.value = true
            // The fetched device's cameras are searched for the one with the requested id; if none
            // matches, loading is hidden and the camera LiveData is left unset.
            devicesApiRepository.fetchDeviceForCamera(placeId, cameraId)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ device ->
                    showLoadingLiveData.value = false
                    val camera = device!!.cameras.firstOrNull { it?.id == cameraId }
                    if (camera != null) {
                        videoDevice = device
                        camera.device = device

                        cameraLiveData.value = camera
                        showOptionMenuLiveData.value = true
                        showPlayerLiveData.value = true
                        showOptionMenuLiveData.value = true

                        // loadSnapshot turns loading back on right after the line above hid it,
                        // and it stays on until the view calls snapshotLoaded.
                        loadSnapshot(camera)
                    }
                }, { error ->
                    showLoadingLiveData.value = false
                    error.printStackTrace()
                })?.let { requestDisposables.add(it) }
        } else {
            // With no camera extra, null is posted explicitly so observers still get a value.
            cameraLiveData.value = null
        }

        hasVideoDevicesLiveData.value = PreferencesHelper.hasVideoDevice

        // AMT_SIM_01 does not allow bypass
        this.alarmCentral?.let { central ->
            isSwitchEnabled.value =
                (AlarmHelper.getAlarmManagerFor(central).getConnectionMode() != AMTServerProtocol.ConnectionType.SIM01)
        }

    }

    /**
     * Sends one LinkDeviceRequest for this camera and sector; on success it stops the player,
     * clears it and resets the flags, so the next play builds a new connection.
     */
    fun onUnlinkDeviceClicked() {
        val camera = cameraLiveData.value ?: return
        showLoadingLiveData.value = true
        devicesApiRepository.unlinkDevices(PreferencesHelper.selectedPlaceId, listOf(LinkDeviceRequest(camera.id, sector?.id)))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                showLoadingLiveData.value = false
                cameraLiveData.value = null
                showPlayerLiveData.value = false
                streamPlayerLiveData.value?.stop()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({}, {})
                streamPlayerLiveData.value = null
                playingLiveData.value = false
                showOptionMenuLiveData.value = false
                successMessageLiveData.value = listOf(R.string.device_unlink_success, R.string.success_exclamation)
            }, {
                showLoadingLiveData.value = false
                errorMessageLiveData.value = R.string.error_unlinking_device
            })
    }

    /**
     * A switch change takes one of three branches by model and firmware, and models matching none
     * of them send nothing. If the central is activated and the model is not AMT_8000, a dialog is
     * shown and stateReceived re-reads the sector from the central and republishes it.
     */
    fun onBypassSwitchChanged(isBypassed: Boolean) {
        val alarm = this.alarmCentral ?: return
        if (alarm.status?.isActivated == true && alarm.model != AlarmModel.AMT_8000) {
            messageLiveData.value = DialogContent.create(
                resourceProvider,
                R.string.central_must_be_disconnected,
                R.string.send_command_error_title
            )
            stateReceived(alarm)
        } else if ((!AlarmHelper.getAlarmManagerFor(alarm).isFirmwareSupported && alarm.model == AlarmModel.AMT_2018_E_EG)
            || alarm.model == AlarmModel.AMT_2018 || alarm.model == AlarmModel.AMT_8000
            || alarm.model == AlarmModel.ANM_24_NET
            || alarm.model == AlarmModel.AMT_1016_NET
            || (!AlarmHelper.getAlarmManagerFor(alarm).isFirmwareSupported && alarm.model == AlarmModel.AMT_4010)
        ) {
            // Models in this branch get the whole bypassed list: a copy of the central's list with
            // this sector added or removed. For example, [A, B] with C switched on sends [A, B,
            // C]. If the sector or the list is null, nothing is sent and no expectation is set.
            this.isBypassed = isBypassed
            val newList = this.sector?.let {
                alarm.getBypassedSectors()?.toMutableList()?.apply {
                    if (isBypassed) add(it) else remove(it)
                }
            } ?: return
            expectedBypassState = isBypassed
            bypassSectors(newList)
        } else if (
        //Regras para sensor manualmente bypassado
            (AlarmHelper.getAlarmManagerFor(alarm).isFirmwareSupported && alarm.model == AlarmModel.AMT_2018_E_EG)
            || alarm.model == AlarmModel.AMT_2018
            || (AlarmHelper.getAlarmManagerFor(alarm).isFirmwareSupported && alarm.model == AlarmModel.AMT_4010)
        ) {

            // The previous branch already catches AMT_2018, so only AMT_2018_E_EG and AMT_4010
            // with supported firmware reach this branch. The sector's status and the central's
            // manual list are updated in opposite orders for on and off, and the whole manual list
            // is then sent.
            this.isManualBypassed = isBypassed
            val bypassedSector = this.sector ?: return

            if (isBypassed) {
                bypassedSector?.status?.setIsManualBypassed(Pair(bypassedSector.id, true))
                alarmCentral?.addManualBypassedSectorsList(bypassedSector)
            } else {
                alarmCentral?.removeManualBypassedSectorsList(bypassedSector)
                bypassedSector?.status?.clearIsManualBypassed(Pair(bypassedSector.id, true))
            }
            expectedManualBypassState = isManualBypassed
            // Envia a lista atual de setores bypassados manualmente

            alarm.manualBypassedSectorsList?.let { bypassSectors(it.toList()) }

        }
    }

    /**
     * With no player and not playing, it connects through DahuaSDK.getOrConnect and posts a new
     * DahuaStreamPlayer for the view. Otherwise pause gets the current playing flag, which is then
     * flipped: while playing, pause(true) then false; while paused, pause(false) then true.
     */
    fun onPlayPauseButtonClicked() {
        if (playingLiveData.value == false && streamPlayerLiveData.value == null) {
            val camera = cameraLiveData.value ?: return
            showVideoLoadingLiveData.value = true
            videoDevice?.let {
                DahuaSDK.getOrConnect(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ connection ->
                        showPlayerLiveData.value = true
                        streamPlayerLiveData.value = DahuaStreamPlayer(
                            connection.loginId,
                            camera,
                            connection.timeDifference
                        )
                    }, {
                        it.printStackTrace()
                        showVideoLoadingLiveData.value = false

                        // A failed connection leaves the player null, so the next click tries to
                        // connect again.
                        errorMessageLiveData.value = R.string.error_connecting_to_device
                    }).let { requestDisposables.add(it) }
            }

        } else {
            streamPlayerLiveData.value?.pause(playingLiveData.value == true)
            playingLiveData.value = playingLiveData.value?.not()
        }
    }

    /**
     * Lets the view report the player's real state back into the shared flag.
     */
    fun setPlaying(playing: Boolean) {
        playingLiveData.value = playing
    }

    /**
     * Clears the player so the next play reconnects, and reloads the snapshot so the screen shows
     * a still frame again.
     */
    fun stopPlaying() {
        streamPlayerLiveData.value?.stop()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({}, {})
        streamPlayerLiveData.value = null
        setPlaying(false)
        cameraLiveData.value?.let { loadSnapshot(it) }
    }

    /**
     * Passes the current camera id when there is one, plus the isFromLinkSectors flag; the result
     * comes back under the SELECT_VIDEO_DEVICES request code.
     */
    fun onChangeDeviceButtonClicked(activity: Activity) {
        val intent = Intent(activity, SelectVideoActivity::class.java)
        cameraLiveData.value?.id?.let { id ->
            intent.putExtra("cameraId", id)
        }
        intent.putExtra("isFromLinkSectors", true)
        activity.startActivityForResult(intent, RequestCodes.SELECT_VIDEO_DEVICES)
    }

    /**
     * For AMT_2018_E_EG or AMT_4010 with supported firmware and an empty manual-bypass list, the
     * sector is refreshed from the central and all its manual-bypass flags are cleared. Because of
     * the == true check, a null answer counts as not empty.
     */
    fun ifCentralActivated(alarmCentral: AlarmCentral) {
        if (AlarmHelper.getAlarmManagerFor(alarmCentral).isFirmwareSupported && alarmCentral.model == AlarmModel.AMT_2018_E_EG && alarmCentral.isManualBypassedSectorsListEmpty() == true) {


            sector = alarmCentral.findSector(sector)
            sector?.status?.removeAllManualBypass()
        }
        // Rule with AMT 4010 to remove option manual bypass if the central is armed

        else if (AlarmHelper.getAlarmManagerFor(alarmCentral).isFirmwareSupported && (alarmCentral.model == AlarmModel.AMT_4010)){
            if (alarmCentral.isManualBypassedSectorsListEmpty()==true){
                sector = alarmCentral.findSector(sector)
                // Remove the status of manual bypass if the central is armed
                sector?.status?.removeAllManualBypass()
            }
        }
    }

    /**
     * Links the camera to the current sector. On success the camera becomes playable, a snapshot
     * is requested, and linkDeviceMode arms the one-time firmware warning.
     */
    fun updateCamera(camera: Camera) {
        showLoadingLiveData.value = true
        devicesApiRepository.linkDevices(
            PreferencesHelper.selectedPlaceId,
            listOf(LinkDeviceRequest(camera.id, sector?.id))
        )
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe({ _ ->
                showLoadingLiveData.value = false
                cameraLiveData.value = camera
                videoDevice = camera.device
                showPlayerLiveData.value = true
                showOptionMenuLiveData.value = true
                linkDeviceMode = true

                successMessageLiveData.value = listOf(R.string.device_link_success_message, R.string.device_link_success)

                loadSnapshot(camera)
            }, {
                showLoadingLiveData.value = false
                errorMessageLiveData.value = R.string.error_linking_device
            })?.let { requestDisposables.add(it) }
    }

    /**
     * Controls only the video spinner, not the screen-wide showLoadingLiveData.
     */
    fun showLoading(show: Boolean) {
        showVideoLoadingLiveData.value = show
    }

    /**
     * Fills camera.device from videoDevice when it is known, then opens playback with a one-item
     * camera list.
     */
    fun onVideoClicked(activity: Activity) {
        val camera = cameraLiveData.value ?: return
        camera.device = videoDevice ?: camera.device

        val intent = Intent(activity, PlaybackActivity::class.java).apply {
            putParcelableArrayListExtra(
                "cameras",
                arrayListOf(camera)
            )
        }
        activity.startActivity(intent)
    }

    fun snapshotLoaded() {
        showLoadingLiveData.value = false
    }

    /**
     * Starts the snapshot handshake; the view shows the still and then calls snapshotLoaded to
     * hide loading.
     */
    private fun loadSnapshot(camera: Camera) {
        showLoadingLiveData.value = true
        showSnapshotLiveData.value = camera
    }

    /**
     * Warns at most once per link: the flag is cleared even when there is no central or the
     * firmware is supported.
     */
    fun checkFirmwareVersion(activity: Activity) {
        if (linkDeviceMode) {
            linkDeviceMode = false
            alarmCentral?.let {
                if (!AlarmHelper.getAlarmManagerFor(it).isFirmwareSupported) {
                    warningMessageLiveEvent.value = activity.getString(R.string.link_outdated_firmware_version_error)
                }
            }
        }
    }

    /**
     * Each pending expectation is compared once with the refreshed sector, and a mismatch shows
     * the command error dialog. For example, expected bypass true but status.isBypassed false
     * shows the dialog. If the manual list is null, the contains result is null, which never
     * equals the expected Boolean, so the dialog shows. Both expectations are cleared whether or
     * not they matched.
     */
    override fun stateReceived(alarmCentral: AlarmCentral) {
        sector = alarmCentral.findSector(sector)
        val isSectorManuallyBypassed = alarmCentral.manualBypassedSectorsList?.contains(this.sector)
        expectedBypassState?.let {
            if (it != sector?.status?.isBypassed) {
                messageLiveData.value = DialogContent.create(
                    resourceProvider,
                    R.string.send_command_error_message,
                    R.string.send_command_error_title
                )
            }
            expectedBypassState = null
        }
        expectedManualBypassState?.let {
            if (it != isSectorManuallyBypassed) {
                messageLiveData.value = DialogContent.create(
                    resourceProvider,
                    R.string.send_command_error_message,
                    R.string.send_command_error_title
                )
            }
            expectedManualBypassState = null
        }
    }

    /**
     * Disposes the pending requests before the base class clears its own state.
     */
    override fun onCleared() {
        requestDisposables.clear()
        super.onCleared()
    }
}
