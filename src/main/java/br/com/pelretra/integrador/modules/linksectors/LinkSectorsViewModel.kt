/*
 * Builds the list of alarm zones from the AlarmCentral extra, remembers which zone's camera is
 * being chosen, and posts the chosen links through DevicesApiRepository. zones and
 * zonesMutableLiveData hold the same LinkedAlarmZone objects, so camera changes are made on those
 * objects and the list is posted again to redraw it. initWithExtras must run first, since
 * checkFirmwareVersion reads the lateinit alarmCentral set there. sectorClicked must come before
 * cameraSelected or cameraDeselected, because those update the zone it stored.
 */
package br.com.pelretra.integrador.modules.linksectors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.model.LinkedAlarmZone
import br.com.pelretra.integrador.modules.selectvideo.SelectVideoActivity
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.LinkDeviceRequest
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LinkSectorsViewModel: ViewModel() {

    var zonesMutableLiveData = MutableLiveData<List<LinkedAlarmZone>>()
    var isLoadingLiveData = MutableLiveData<Boolean>()
    var errorMessageLiveData = MutableLiveData<String>()
    var successMessageLiveData = MutableLiveData<String>()
    val warningMessageLiveEvent = SingleLiveEvent<String>()

    /**
     * This is set only in initWithExtras, so reading it before that throws.
     */
    private lateinit var alarmCentral: AlarmCentral

    private var zones = listOf<LinkedAlarmZone>()
    /**
     * This is the zone whose select-video screen is open, and the returned camera is applied to
     * it.
     */
    private var sectorToLink: LinkedAlarmZone? = null

    private var devicesRepository: DevicesApiRepository = DevicesApiRepositoryImpl()

    fun initWithExtras(extras: Bundle?, activity: Activity) {


        val alarmCentralExtra: AlarmCentral? =  extras?.getParcelable("alarmCentral")

        if (alarmCentralExtra != null) {
            this.alarmCentral = alarmCentralExtra

            // The list starts with one placeholder per sector, then each sector goes at the index
            // given by its position. For example, sectors with positions 2, 0 and 1 end up in
            // order 0, 1, 2. A position outside 0 until count throws, and a repeated position
            // overwrites an earlier entry and leaves a placeholder behind.
            val sectors = MutableList(alarmCentralExtra.sectors.count()) { _ -> LinkedAlarmZone(Sector(), null) }

            for (sector in  alarmCentralExtra.sectors) {
                sectors[sector.position.toInt()] = LinkedAlarmZone(sector, null)
            }

            zones = sectors
            zonesMutableLiveData.value = sectors
        } else {
            activity.finish()
        }
    }

    fun sectorClicked(sector: LinkedAlarmZone?, activity: Activity) {
        if (sector != null) {
            this.sectorToLink = sector

            val intent = Intent(activity, SelectVideoActivity::class.java)

            // The current camera is passed along so the select screen can start from it.
            sector.cameraId?.let { id ->
                intent.putExtra("cameraId", id)
            }

            intent.putExtra("isFromLinkSectors", true)
            // Select video request
            activity.startActivityForResult(intent, 216)
        }
    }

    fun cameraSelected(camera: Camera) {
        // The zone is changed in place, and because zones holds the same object, posting the list
        // again redraws it. When no sector was stored, nothing changes.
        sectorToLink?.cameraId = camera.id

        zonesMutableLiveData.value = zones
    }

    fun cameraDeselected() {
        sectorToLink?.cameraId = null

        zonesMutableLiveData.value = zones
    }

    fun linkDevices(activity: Activity) {
        this.isLoadingLiveData.value = true

        // Only associated zones are sent, each one as a pair of its camera id and sector id.
        val links = zones.filter {
            it.associated
        }.map {
            LinkDeviceRequest(it.cameraId, it.sector.id)
        }

        // The request runs on the IO scheduler and its results come back on the main thread,
        // because the LiveData setValue calls require that thread.
        devicesRepository.linkDevices(PreferencesHelper.selectedPlaceId, links)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    // One analytics event is logged per link, and only after success.
                    for (link in links) {
                        AnalyticsHelper.linkSector(link)
                    }

                    isLoadingLiveData.setValue(false)
                    this.successMessageLiveData.value = activity.getString(R.string.devices_link_success_message)
                }) { throwable ->
                    isLoadingLiveData.setValue(false)
                    this.errorMessageLiveData.value = throwable.localizedMessage
                }
    }

    fun checkFirmwareVersion(activity: Activity) {
        // The firmware decision comes from the alarm manager for this central.
        val alarmManager = AlarmHelper.getAlarmManagerFor(alarmCentral)

        if (!alarmManager.isFirmwareSupported) {
            this.warningMessageLiveEvent.value = activity.getString(R.string.link_outdated_firmware_version_error)
        } else {
            this.finishSuccessfully(activity)
        }
    }

    fun finishSuccessfully(activity: Activity) {
        val intent = Intent()
        // The launching intent's extras are copied into the result.
        intent.putExtras(activity.intent)
        // Devices linked result
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, intent)
        activity.finish()
    }
}
