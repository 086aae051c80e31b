/*
 * Finds video devices and alarm centrals on the local network, leaves out any the user has already
 * added, and publishes the rest as one list for the screen. Starting the screen, pulling to
 * refresh or getting an activity result runs a one-shot Wi-Fi check, then an internet check, then
 * the video search and both alarm searches. Every result path ends in rebuildDeviceList. The
 * already-added lists come from setupWithExtras and grow in activityResultReceived, and
 * searchingDevices folds the video flag and both alarm flags into one value.
 */
package br.com.pelretra.integrador.modules.founddevices

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.AMTSearcher
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addDeviceName.AddDeviceNameActivity
import br.com.pelretra.integrador.modules.addmanually.AddManuallyActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.pokos.SearchingAlarms

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class FoundDevicesViewModel : ViewModel() {
    /**
     * True while any search runs. It is recomputed by setSearchingVideo and setSearchingAlarm, and
     * the connectivity checks also write it directly.
     */
    var searchingDevices = MutableLiveData<Boolean>()

    /**
     * Holds AlarmCentral and VideoDevice items together, so observers must check each element's
     * type.
     */
    var devicesFoundLiveData = MutableLiveData<List<Any>>()

    /**
     * Receives the localizedMessage of any failed search.
     */
    var errorMessage = MutableLiveData<String>()

    private var wifiConnectionDisposable: Disposable? = null
    private var connectionDisposable: Disposable? = null

    private val crashlytics = FirebaseCrashlytics.getInstance()

    //region Video
    private var addedVideoDevices = arrayListOf<VideoDevice>()
    /**
     * Devices found in the latest video search that are not in addedVideoDevices. Each successful
     * search replaces the whole list.
     */
    private var videoDevices = mutableListOf<VideoDevice>()
    private var searchingVideo = false
    private var searchVideoDevicesDisposable: Disposable? = null

    private fun setSearchingVideo(value: Boolean) {
        searchingVideo = value

        // Example: the video search ends while the AMT 8000 search still runs, so this gives false
        // || false || true = true and the spinner stays visible.
        searchingDevices.value = searchingVideo || searchingAlarm.searchingAmt2018 || searchingAlarm.searchingAmt8000
    }
    //endregion

    //region AlarmCentrals
    private var addedAlarmCentrals = arrayListOf<AlarmCentral>()
    private var alarmCentrals = mutableListOf<AlarmCentral>()
    /**
     * Its two flags are also written in place by the alarm subscribers. Those writes do not touch
     * searchingDevices, which only changes on the next setter call.
     */
    private var searchingAlarm = SearchingAlarms(false, false)
    private var searchAMT2018Disposable: Disposable? = null
    private var searchAMT8000Disposable: Disposable? = null

    private fun setSearchingAlarm(searchingAlarms: SearchingAlarms) {
        searchingAlarm = searchingAlarms

        searchingDevices.value = searchingAlarm.searchingAmt2018 || searchingAlarm.searchingAmt8000 || searchingVideo
    }
    //endregion

    fun setupWithExtras(extras: Bundle?) {
        // A missing bundle or key keeps the current list. Run this before the first search,
        // because the dedupe filters read these lists.
        extras?.getParcelableArrayList<VideoDevice>("videoDevices")?.let {
            addedVideoDevices = it
        }

        extras?.getParcelableArrayList<AlarmCentral>("alarmCentrals")?.let {
            addedAlarmCentrals = it
        }
    }

    fun onCreate(context: Context) {
        checkWifiConnection(context)
    }

    fun onVideoDeviceSelected(videoDevice: VideoDevice, activity: Activity) {
        val addDeviceNameIntent = Intent(activity, AddDeviceNameActivity::class.java)

        addDeviceNameIntent.putExtra("videoDevice", videoDevice)

        // The chosen device goes to AddDeviceNameActivity under the key "videoDevice", and the
        // reply comes back under RequestCodes.ADD_DEVICE_NAME.
        activity.startActivityForResult(addDeviceNameIntent, RequestCodes.ADD_DEVICE_NAME)
    }

    fun onAlarmCentralSelected(alarmCentral: AlarmCentral, activity: Activity) {
        val addDeviceNameIntent = Intent(activity, AddDeviceNameActivity::class.java)

        addDeviceNameIntent.putExtra("alarmCentral", alarmCentral)

        activity.startActivityForResult(addDeviceNameIntent, RequestCodes.ADD_DEVICE_NAME)
    }

    fun onPullToRefreshTriggered(context: Context) {
        checkWifiConnection(context)
    }

    /**
     * Moves a confirmed device from the found list to the added list, republishes the list, then
     * starts a new search. remove and contains match by equals, so an equal but separate instance
     * is still taken out.
     */
    fun activityResultReceived(activity: Activity, data: Bundle?) {
        data?.getParcelable<VideoDevice>("videoDevice")?.let {
            addedVideoDevices.add(it)

            videoDevices.remove(it)
        }

        data?.getParcelable<AlarmCentral>("alarmCentral")?.let {
            addedAlarmCentrals.add(it)

            alarmCentrals.remove(it)
        }

        rebuildDeviceList()

        checkWifiConnection(activity)
    }

    fun onAddManuallyClicked(activity: Activity) {
        val addManuallyIntent = Intent(activity, AddManuallyActivity::class.java)

        activity.startActivityForResult(addManuallyIntent, RequestCodes.ADD_DEVICE_MANUALLY)
    }

    /**
     * Ends every running search and resets all three flags, so searchingDevices ends false.
     */
    fun stopSearching() {
        connectionDisposable?.dispose()
        searchAMT2018Disposable?.dispose()
        searchAMT8000Disposable?.dispose()
        searchVideoDevicesDisposable?.dispose()

        setSearchingAlarm(SearchingAlarms(false, false))
        setSearchingVideo(false)
    }

    //region Metodos Encadeados
    private fun checkWifiConnection(context: Context) {
        // Disposing any earlier check keeps repeated refreshes from stacking subscriptions.
        wifiConnectionDisposable?.dispose()

        wifiConnectionDisposable = ReactiveNetwork
                .observeNetworkConnectivity(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ connectivity ->
                    wifiConnectionDisposable?.dispose()

                    // Example: Wi-Fi connected starts the search. Mobile data, or Wi-Fi that is
                    // still connecting, only clears the spinner.
                    if (connectivity.type() == ConnectivityManager.TYPE_WIFI && connectivity.state() == NetworkInfo.State.CONNECTED) {
                        searchDevices(context)
                    } else {
                        searchingDevices.value = false
                    }
                }, {
                    wifiConnectionDisposable?.dispose()

                    searchingDevices.value = false
                })
    }

    private fun searchDevices(context: Context) {
        connectionDisposable?.dispose()

        // This subscription stays open, so each emission of true starts both searches again. Each
        // search disposes its own previous run first.
        connectionDisposable = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isConnected ->
                    searchingDevices.value = isConnected

                    if (isConnected) {
                        searchVideoDevices()
                        searchAlarmCentrals(context)
                    }
                }, {
                    searchingDevices.value = false
                })
    }

    private fun searchVideoDevices() {
        searchVideoDevicesDisposable?.dispose()

        setSearchingVideo(true)

        // A single success delivers the full list of devices, which replaces videoDevices.
        searchVideoDevicesDisposable = DahuaSDK.searchDevices()
                .subscribe({ devices ->
                    setSearchingVideo(false)

                    videoDevices.clear()
                    // Example: the search returns A, B and C, and B was already added, so
                    // videoDevices becomes A and C.
                    videoDevices.addAll(devices.filter { video ->
                        !addedVideoDevices.contains(video)
                    })

                    rebuildDeviceList()

                    searchVideoDevicesDisposable?.dispose()
                }, { error: Throwable ->
                    setSearchingVideo(false)

                    Timber.tag("DahuaSDK").e(error, error.localizedMessage)

                    crashlytics.recordException(error)

                    errorMessage.value = error.localizedMessage

                    searchVideoDevicesDisposable?.dispose()
                })
    }

    private fun searchAlarmCentrals(context: Context) {
        // Clearing here drops centrals from an earlier run. Both searches then add into the same
        // list.
        alarmCentrals.clear()

        setSearchingAlarm(SearchingAlarms(searchingAmt2018 = true, searchingAmt8000 = true))

        // Both searches run at once and may finish in any order. The order of these calls does not
        // decide the order of the list.
        searchAMT8000(context)
        searchAMT2018(context)
    }

    private fun searchAMT2018(context: Context) {
        searchAMT2018Disposable?.dispose()

        searchAMT2018Disposable = AMTSearcher.searchDevices(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // This can emit more than once. The first emitted central already clears the
                    // 2018 flag.
                    searchingAlarm.searchingAmt2018 = false

                    // The model is set before dedupe, so it must match what equals compares if
                    // duplicates are to be caught.
                    it.model = AlarmModel.AMT_2018_E_EG

                    addAlarmCentral(it)

                    rebuildDeviceList()
                }, { error: Throwable ->
                    Timber.tag("DEBUG").e(error, "Error")

                    errorMessage.value = error.localizedMessage
                    searchingAlarm.searchingAmt2018 = false
                }, {
                    searchingAlarm.searchingAmt2018 = false
                })
    }

    private fun searchAMT8000(context: Context) {
        searchAMT8000Disposable?.dispose()

        searchAMT8000Disposable = AMTSearcher.searchAMT8000(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.model = AlarmModel.AMT_8000

                    searchingAlarm.searchingAmt8000 = false

                    // A newer AMT 8000 result replaces an equal entry and moves it to the end.
                    // Unlike the 2018 path, this does not check addedAlarmCentrals.
                    replaceAlarmCentral(it)

                    rebuildDeviceList()
                }, { error: Throwable ->
                    Timber.tag("DEBUG").e(error, "Error")

                    errorMessage.value = error.localizedMessage
                    searchingAlarm.searchingAmt8000 = false
                }, {
                    searchingAlarm.searchingAmt8000 = false
                })
    }

    private fun addAlarmCentral(alarmCentral: AlarmCentral) {
        // Example: if central X is already in addedAlarmCentrals, it is skipped. A second emission
        // of Y while Y is listed is also skipped.
        if (!addedAlarmCentrals.contains(alarmCentral) && !alarmCentrals.contains(alarmCentral)) {
            alarmCentrals.add(alarmCentral)
        }
    }

    private fun replaceAlarmCentral(alarmCentral: AlarmCentral) {
        // remove takes out only the first equal element, so one copy is replaced per call.
        if (alarmCentrals.contains(alarmCentral)) {
            alarmCentrals.remove(alarmCentral)
        }

        alarmCentrals.add(alarmCentral)
    }
    //endregion

    private fun rebuildDeviceList() {
        // A fresh list is built on every call, with alarm centrals first and then video devices,
        // each in the order they were found.
        val devices = mutableListOf<Any>()

        devices.addAll(alarmCentrals)

        devices.addAll(videoDevices)

        // setValue needs the main thread. The alarm and connectivity subscribers observe on it
        // before they get here.
        devicesFoundLiveData.setValue(devices)
    }
}
