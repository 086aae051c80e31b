/*
 * Keeps one process-wide map of alarm devices keyed by MAC address and runs connect and disconnect
 * operations across it. Devices enter through addAlarmDevice and leave only when a disconnect
 * terminates, either one at a time through removeAlarmDevice or all at once through
 * disconnectAllAlarmDevices. The bulk operations subscribe on the io scheduler, observe on the
 * Android main thread, and pass their subscriptions to disposedBy with the shared
 * CompositeDisposable. LAN searches go straight to AMTSearcher with the application context.
 */
package br.com.pelretra.guardianrefactor.amt

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.utils.AMTSearcher
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

object AlarmManager {
    // Variables:
    private val disposables = CompositeDisposable()

    private val alarmDevices = mutableMapOf<String, AlarmDevice>()

    // Functions:

    fun addAlarmDevice(alarmDevice: AlarmDevice) {
        val macAddress = alarmDevice.getAlarmDeviceModel.macAddress

        // The first device stored for a MAC wins, and a later device with the same MAC is ignored
        // without any signal to the caller.
        if (!alarmDevices.containsKey(macAddress))
            alarmDevices[macAddress] = alarmDevice
    }

    fun getAlarmDeviceById(deviceId: Int): AlarmDevice? {
        // Scans every device and returns the first whose getId matches, or null if none does.
        return alarmDevices.values.find { it.getId == deviceId }
    }

    @Synchronized
    fun getAlarmDeviceByMAC(macAddress: String): AlarmDevice? {
        return alarmDevices[macAddress]
    }

    fun checkIfAlreadyExists(macAddress: String): Boolean {
        return alarmDevices.containsKey(macAddress)
    }

    fun getDevicesAmount(): Int {
        return alarmDevices.size
    }

    fun removeAlarmDevice(macAddress: String, isForcedDisconnect: Boolean = false): Single<Any> {
        val alarmDevice = alarmDevices[macAddress]

        // An unknown MAC gives an error Single. Otherwise the entry is removed when the disconnect
        // succeeds or fails, but only after the caller subscribes.
        return alarmDevice?.alarmOperation(
            operation = AlarmDevice.AlarmOperation.DISCONNECT,
            forceDisconnection = isForcedDisconnect
        )?.doOnTerminate {
            alarmDevices.remove(macAddress)
        } ?: Single.error(IllegalArgumentException("Alarm device does not exist"))
    }

    @Synchronized
    fun getAlarmDevices(): List<AlarmDevice> {
        // Returns a new list, so the loops below go through a copy while their callbacks remove
        // entries from the map.
        return alarmDevices.map { it.value }
    }

    @Synchronized
    fun getAlarmDevicesCount(): Int {
        return alarmDevices.size
    }

    fun connectWithAlarmDevices() {
        for (alarmDevice in this.getAlarmDevices()) {
            // Errors are ignored, so a device that fails to connect stays registered.
            alarmDevice.alarmOperation(AlarmDevice.AlarmOperation.CONNECT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { },
                    { }
                ).disposedBy(disposables)
        }
    }

    fun disconnectAllAlarmDevices() {
        for (alarmDevice in this.getAlarmDevices()) {
            alarmDevice.alarmOperation(AlarmDevice.AlarmOperation.DISCONNECT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { alarmDevices.remove(alarmDevice.getMacAddress) },
                    { alarmDevices.remove(alarmDevice.getMacAddress) }
                ).disposedBy(disposables)
        }
    }

    fun searchAlarmDevicesLAN(): Flowable<AlarmDeviceModel> {
        return AMTSearcher.searchAlarmDevices(GuardianApplication.applicationContext())
    }

    fun searchEletricfierDevicesLAN(): Flowable<AlarmDeviceModel> {
        return AMTSearcher.searchEletricfierDevices(GuardianApplication.applicationContext())
    }

}
