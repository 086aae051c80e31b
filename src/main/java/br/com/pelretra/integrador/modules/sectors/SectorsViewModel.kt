/*
 * Loads and renames the sectors of one alarm central for the sectors screen. setupWithExtras must
 * run first: it stores the resource provider and the central from the extras and connects to it.
 * loadDeviceLinks then fetches the place's device links on an IO thread, copies each sector's
 * camera ID from them, hands the central to its alarm manager and publishes the sectors. A rename
 * writes the new name into the central before sending it to the API and puts the old name back on
 * failure. Results reach the screen through sectorsLiveData, showLoadingLiveData and
 * errorLiveData.
 */
package br.com.pelretra.integrador.modules.sectors

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.model.DeviceLink
import br.com.pelretra.integrador.modules.base.AlarmCentralBaseViewModel
import br.com.pelretra.integrador.modules.sectorDetails.SectorDetailsActivity
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.providers.BaseResourceProvider
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import com.afollestad.materialdialogs.MaterialDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * ViewModel que controla a comunicação com a API.
 */
class SectorsViewModel : AlarmCentralBaseViewModel() {

    var sectorsLiveData: MutableLiveData<List<Sector>> = MutableLiveData()
    private val repository: DevicesApiRepository = DevicesApiRepositoryImpl()

    var errorLiveData: SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * Holds the device-link subscriptions so onCleared can drop them when the ViewModel goes away.
     */
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun setupWithExtras(extras: Bundle?, resourceProvider: BaseResourceProvider) {
        this.resourceProvider = resourceProvider
        // With no extras or no such key, alarmCentral stays null, no connection is made and later
        // link loads publish a null list.
        this.alarmCentral = extras?.getParcelable("alarmCentral")
        this.alarmCentral?.let {
            connectToAlarmCentral(it)
        }
    }

    /**
     * A new intent does not rerun setupWithExtras, so the stored central is connected again here.
     */
    fun onNewIntent() {
        alarmCentral?.let { connectToAlarmCentral(it) }
    }

    fun loadDeviceLinks() {

        val placeId = PreferencesHelper.selectedPlaceId
        showLoadingLiveData.value = true

        repository.fetchAllDeviceLinks(placeId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { response ->
                    linksRetrieved(response)
                },
                {
                    // On failure only the loading flag is cleared; no error is published and the
                    // sectors keep their camera IDs.
                    showLoadingLiveData.value = false
                }
            )?.let { disposables.add(it) }
    }

    fun startSectorDetails(sector: Sector, context: Context) {

        val intent = Intent(context, SectorDetailsActivity::class.java)
        alarmCentral?.let { intent.putExtra("alarmCentral", it) }
        intent.putExtra("sector", sector)
        alarmCentral?.let { intent.putExtra("alarmCentral", it) }

        // The camera ID is added only when the sector has one, so the details screen gets no such
        // key otherwise.
        sector.cameraId?.let { cameraId ->
            intent.putExtra("cameraId", cameraId)
        }

        context.startActivity(intent)
    }

    fun renameSector(sector: Sector, context: Context, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {

        // The dialog works on a copy; the central's sector is renamed only inside updateSector.
        val sectorTemp = sector.copy()

        DialogHelper.createEditDialog(
            context, R.string.rename_sector, context.getString(R.string.sector_friendly_name_example),
            sectorTemp.friendlyName ?: "", R.string.save, R.string.cancel, object : MaterialDialog.InputCallback {
                override fun onInput(dialog: MaterialDialog, input: CharSequence) {
                    updateSector(sectorTemp, input.toString(), adapter)
                }
            }
        )
            .inputRangeRes(0, 15, R.color.lipstick)
            .show()
    }

    private fun linksRetrieved(links: List<DeviceLink>?) {

        // The sort orders only this loop by numeric position, with non-numeric positions as null
        // keys first; alarmCentral.sectors keeps its own order.
        alarmCentral?.sectors?.sortedBy {
            it.position.toLongOrNull()
        }?.forEach {
            val link = links?.find { deviceLink ->
                deviceLink.sectorId == it.id
            }
            // For example, a link with sectorId equal to this sector's id gives it that link's
            // camera ID; with no match or a null link list the camera ID is cleared.
            it.cameraId = link?.cameraId
        }
        alarmCentral?.let {
            AlarmHelper.getAlarmManagerFor(it).updateAlarmCentral(it)
        }

        sectorsLiveData.value = alarmCentral?.sectors
        refreshStatus()
    }

    fun updateSector(sector: Sector, newName: String, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {

        showLoadingLiveData.value = true

        val placeId = PreferencesHelper.selectedPlaceId
        val oldName = sector.friendlyName

        sector.friendlyName = newName
        // The position string is used as the index, so position "2" renames sectors[2].
        alarmCentral!!.sectors[sector.position.toInt()].friendlyName = newName

        repository.updateAlarmCentral(placeId.toString(), alarmCentral!!)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { response ->
                    val alarmManager = AlarmHelper.getAlarmManagerFor(alarmCentral!!)
                    alarmManager.updateAlarmCentral(response!!)
                    adapter.notifyDataSetChanged()
                    showLoadingLiveData.value = false
                },
                {
                    // On failure both the copy and the central's sector get the old name back
                    // before the error text is published.
                    sector.friendlyName = oldName
                    alarmCentral!!.sectors[sector.position.toInt()].friendlyName = oldName

                    showLoadingLiveData.value = false
                    errorLiveData.value = resourceProvider?.getString(R.string.unable_to_edit_device)
                }
            )
    }

    /**
     * Sends the given central for the current place; on success it publishes the returned sectors,
     * hands them to the alarm manager and refreshes status, and a toast reports either outcome.
     */
    private fun updateSectorsName(context: Context, alarmCentral: AlarmCentral) {
        val placeId = PreferencesHelper.selectedPlaceId
        repository.updateAlarmCentral(placeId.toString(), alarmCentral)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { response ->
                    sectorsLiveData.value = response!!.sectors
                    val alarmManager = AlarmHelper.getAlarmManagerFor(alarmCentral)
                    alarmManager.updateAlarmCentral(response)
                    refreshStatus()
                    Toast.makeText(context, context.getString(R.string.sync_sectors_names_success), Toast.LENGTH_LONG).show()
                    showLoadingLiveData.value = false
                },
                {
                    showLoadingLiveData.value = false
                    Toast.makeText(context, context.getString(R.string.sync_sectors_names_error_generic), Toast.LENGTH_LONG).show()
                }
            )
    }

    override fun stateReceived(alarmCentral: AlarmCentral) {
        sectorsLiveData.value = alarmCentral.sectors
    }

    override fun onConnectionError(message: String?) {
        // Connection errors reach the same error dialog as failed renames.
        errorLiveData.value = message
    }

}
