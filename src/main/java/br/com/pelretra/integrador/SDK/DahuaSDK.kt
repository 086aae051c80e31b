/*
 * Keeps one shared registry of device connections keyed by serial, plus the latest LAN search
 * results, on top of the native INetSDK library. The init block runs once, when the object is
 * first used, to load and set up the library and to register disconnect and reconnect callbacks.
 * Those callbacks change the state of whichever registered connection has the matching login id.
 * Callers go through getOrConnect, which reuses, logs in again or creates a connection; stream
 * players and password changes then work through that connection. Map changes from callbacks and
 * callers are guarded by synchronized on this object.
 */
package br.com.pelretra.integrador.SDK

import android.os.SystemClock

import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.DeviceInfo
import br.com.pelretra.integrador.SDK.Models.NetSDKError
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.SDK.Utils.removeUnknownCharsWithLowerCase
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper

import com.company.NetSDK.CB_fDisConnect
import com.company.NetSDK.CB_fHaveReConnect
import com.company.NetSDK.CB_fSearchDevicesCB
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_PARAM
import com.company.NetSDK.USER_INFO_EX
import com.company.NetSDK.USER_MANAGE_INFO_EX

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException

import timber.log.Timber

object DahuaSDK {

    /**
     * Maps device serial to its connection and is filled only after a successful connect, so a
     * device with a null serial is never stored and getOrConnect creates a new connection for it
     * each time.
     */
    var dvrConnections = HashMap<String, DahuaDVRConnection>()
    /**
     * Keyed by IP and replaced by an empty map at the start of each executeSearch, so it holds
     * only the latest search's replies.
     */
    var deviceInfos = HashMap<String, DeviceInfo>()
    /**
     * Search window in seconds; executeSearch sleeps 1000 * 10 = 10,000 ms.
     */
    private const val SDK_SECONDS: Long = 10

    init {
        // The native libraries must be loaded before Init and before every other INetSDK call
        // below.
        INetSDK.LoadLibrarys()
        // When a logged-in device drops, every registered connection with that login id becomes
        // DISCONNECTED and its login id is set to 0, so getOrConnect will call connect() on it
        // again.
        INetSDK.Init(CB_fDisConnect { lLoginID, pchDVRIP, nDVRPort ->
            Timber.tag("DahuaSDK").i("Device $pchDVRIP disConnect on port $nDVRPort - login: $lLoginID!")
            synchronized(this) {
                dvrConnections.forEach { (_, dvr) ->
                    if (dvr.loginId == lLoginID) {
                        dvr.state = DahuaDVRConnection.State.DISCONNECTED
                        dvr.loginId = 0L
                    }
                }
            }
        })

        // After an automatic reconnect the login id is unchanged, so the matching connections go
        // back to CONNECTED without a new login.
        INetSDK.SetAutoReconnect(CB_fHaveReConnect { lLoginID, pchDVRIP, nDVRPort ->
            Timber.tag("DahuaSDK").i("Device $pchDVRIP auto reconnect on port $nDVRPort - login: $lLoginID!")
            synchronized(this) {
                dvrConnections.forEach { (_, dvr) ->
                    if (dvr.loginId == lLoginID) {
                        dvr.state = DahuaDVRConnection.State.CONNECTED
                    }
                }
            }
        })


        // Global network settings for all later logins and searches: wait, connect and
        // record-search timeouts, three connection tries and the spacing between sub-connections.
        var params = NET_PARAM()
        params.nWaittime = 10000
        params.nConnectTime = 5000
        params.nSearchRecordTime = 30000
        params.nConnectTryNum = 3
        params.nSubConnectSpaceTime = 100
        INetSDK.SetNetworkParam(params)

        Timber.tag("LastError").e("last error was: ${NetSDKError.from(lastError())}")
    }

    /**
     * Returns null when no connection is registered under the device's serial.
     */
    fun getEventTime(device: VideoDevice, deltaTime: Long): Long? = dvrConnections[device.serial]?.getEventTime(deltaTime)

    /**
     * Always builds a new connection without checking the map, and stores it only once connect()
     * emits, so a failed attempt leaves no entry. Analytics records either a success or a failure
     * with its message and the P2P flag.
     */
    fun createConnection(device: VideoDevice): Observable<DahuaDVRConnection> {

        Timber.tag("DahuaSDK").d("createConnection called for $device")

        return DahuaDVRConnection(device).connect()
                .doOnNext {
                    it.device.serial?.let { serial -> synchronized(this) { dvrConnections[serial] = it } }
                    Timber.tag("DahuaSDK").d("connection success for $device")
                    AnalyticsHelper.createConnection(true)

                }
                .doOnError {
                    Timber.tag("DahuaSDK").e(it, "connection error for $device")
                    AnalyticsHelper.createConnection(false, it.message, device.isP2P)
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * A CONNECTED entry is emitted at once, and a DISCONNECTED one logs in again on the same
     * object. For RECONNECTING, states are dropped until the first CONNECTED, and then the
     * connection is emitted. With no entry it falls back to createConnection. The lock covers only
     * the lookup and the building of the Observable; the connect work runs later, on subscription.
     */
    fun getOrConnect(device: VideoDevice): Observable<DahuaDVRConnection> {
        synchronized(this) {
            return dvrConnections[device.serial]?.let {
                Timber.tag("DahuaSDK").d("getOrConnect for $device with state ${it.state} and loginID ${it.loginId}")

                when (it.state) {
                    DahuaDVRConnection.State.CONNECTED -> Observable.just(it)
                    DahuaDVRConnection.State.DISCONNECTED -> it.connect()
                    DahuaDVRConnection.State.RECONNECTING -> it.stateObserver.skipWhile { state -> state != DahuaDVRConnection.State.CONNECTED }.map { _ -> it }
                }
            } ?: createConnection(device)
        }

    }


    /**
     * Removes the entry under the lock, then disconnects it and delivers the result on the main
     * thread; if nothing was registered, it just emits true.
     */
    fun deleteConnection(device: VideoDevice): Observable<Boolean> {
        return synchronized(this) { dvrConnections.remove(device.serial) }
                ?.disconnect()
                ?.observeOn(AndroidSchedulers.mainThread()) ?: Observable.just(true)
    }

    /**
     * Both searches block inside one callable on an io thread, so the list arrives only after the
     * P2P search and the ten-second SDK search have both finished. Example: P2P finds IPs A and B
     * and the SDK search finds A; the result is the SDK entry for A marked isP2P, followed by the
     * P2P entry for B.
     */
    fun searchDevices(): Observable<ArrayList<VideoDevice>> {
        return Observable.fromCallable {
            val p2pDevices = P2PManager.lanSearch()
            val lanDevices = executeSearch()

            lanDevices.forEach { lanDevice ->
                lanDevice.isP2P = p2pDevices.any { p2pDevice -> p2pDevice.ip == lanDevice.ip }
            }

            val missingP2PDevices = p2pDevices.filter { p2pDevice -> lanDevices.all { lanDevice -> lanDevice.ip != p2pDevice.ip } }
            lanDevices.addAll(missingP2PDevices)

            lanDevices
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Collects replies into deviceInfos through the callback during a fixed sleep, then turns the
     * merged entries into VideoDevice objects.
     */
    private fun executeSearch(): ArrayList<VideoDevice> {
        val devices = arrayListOf<VideoDevice>()
        deviceInfos = HashMap()

        // One device can reply more than once. Replies are merged by IP, and a later reply fills
        // only fields that are still empty (or a port still 0), so the first non-empty value wins.
        // Entries with an empty IP and IPv6 entries are dropped. An UnsupportedEncodingException
        // while building DeviceInfo only prints a stack trace, and that reply is lost.
        val cbSearch = CB_fSearchDevicesCB { pDevNetInfo ->
            pDevNetInfo?.run {
                try {
                    val device = DeviceInfo(this)
                    if (device.ip.isEmpty()) return@CB_fSearchDevicesCB
                    // skip IPv6 entries
                    if (device.ipVersion == 6) return@CB_fSearchDevicesCB
                    if (deviceInfos.containsKey(device.ip)) {
                        val deviceAux = deviceInfos[device.ip] ?: return@CB_fSearchDevicesCB
                        if (deviceAux.deviceName.isEmpty()) deviceAux.deviceName = device.deviceName
                        if (deviceAux.deviceType.isEmpty()) deviceAux.deviceType = device.deviceType
                        if (deviceAux.ip.isEmpty()) deviceAux.ip = device.ip
                        if (deviceAux.serialNum.isEmpty()) deviceAux.serialNum = device.serialNum
                        if (deviceAux.port == 0) deviceAux.port = device.port
                        deviceInfos[deviceAux.ip] = deviceAux

                    } else {
                        deviceInfos[device.ip] = device
                    }
                } catch (ex: UnsupportedEncodingException) {
                    ex.printStackTrace()
                }
            }
        }

        Timber.tag("SDK").d("Searching")
        // The handle returned here is what StopSearchDevices needs to end this search.
        val searchAddress = INetSDK.StartSearchDevices(cbSearch)
        // give the search callback time to collect devices
        SystemClock.sleep(1000 * SDK_SECONDS)
        INetSDK.StopSearchDevices(searchAddress)
        Timber.tag("SDK").d("Stop Searching")
        Timber.tag("SDK").d("Found ${deviceInfos.size} devices")
        // Entries of type VTO or VTH are skipped. A missing name falls back to the type, and port
        // 0 becomes the default service port. IPC becomes a camera and any other type a DVR; the
        // serial is copied over.
        deviceInfos.values.forEach { device ->
            Timber.tag("SDK").d("${device.deviceName} - ${device.ip}:${device.port} - ${device.serialNum} - ${device.deviceType}")
            if (device.deviceType.compareTo("VTO") == 0 || device.deviceType.compareTo("VTH") == 0) return@forEach

            if (device.deviceName.isEmpty()) device.deviceName = device.deviceType

            if (device.port == 0) device.port = VideoDevice.Defaults.SERVICE_PORT

            val type = if (device.deviceType == "IPC") VideoDevice.Type.CAMERA else VideoDevice.Type.DVR
            val deviceTmp = VideoDevice(type, device.deviceName, device.userName, device.password, device.ip, device.port)
            deviceTmp.serial = device.serialNum
            devices.add(deviceTmp)
        }

        return devices
    }

    fun lastError() = INetSDK.GetLastError()

    /**
     * Uses the camera object already in the connection's device list when one equals the given
     * camera, so the player is bound to that instance. The return type is nullable, but this path
     * always returns an Observable.
     */
    fun getStreamPlayer(camera: Camera): Observable<DahuaStreamPlayer>? = synchronized(this) {
        return getOrConnect(camera.device).map {
            val currentCamera = it.device.cameras.firstOrNull { currentCamera -> currentCamera == camera }
            it.getStreamPlayer(currentCamera ?: camera)
        }
    }

    /**
     * Stops the player on the first registered connection that owns it, and does nothing if none
     * does.
     */
    fun deleteStreamPlayer(streamPlayer: DahuaStreamPlayer) {
        val connection = dvrConnections.filter { (_, connection) ->
            connection.containsStreamPlayer(streamPlayer)
        }.values.firstOrNull()

        connection?.stopPlayerAndDelete(streamPlayer.camera)
    }

    /**
     * Unlike the overload above, this one acts on every connection whose device lists the camera.
     */
    fun deleteStreamPlayer(camera: Camera) {
        dvrConnections.filter { (_, connection) -> camera in connection.device.cameras }.values.forEach {
            it.stopPlayerAndDelete(camera)
        }
    }

    /**
     * Needs a registered connection for the device's serial, or it emits the error "DISCONNECTED".
     * It looks up the user whose name, cleaned and trimmed, equals device.user. It then builds a
     * second record that copies that user's fields, with currentPassword in its password array.
     */
    fun updateDevicePassword(device: VideoDevice, currentPassword: String, newPassword: String): Observable<Boolean> {
        return Observable.create { emitter ->
            dvrConnections[device.serial].let {
                if (it != null) {
                    val userManageInfoEx = USER_MANAGE_INFO_EX()

                    INetSDK.QueryUserInfoEx(it.loginId, userManageInfoEx, 10000)
                    val sourceUserInfo: USER_INFO_EX? = userManageInfoEx.userList.firstOrNull { user ->
                        val name = String(user.name).removeUnknownCharsWithLowerCase().trim()
                        name == device.user
                    }
                    val pwd = newPassword.toCharArray()
                    // The new password is written into the queried user's own passWord array,
                    // cleared first, index by index. If no listed user matches device.user, the !!
                    // throws, and Observable.create turns that into onError.
                    sourceUserInfo!!.passWord.fill(0.toChar())
                    pwd.forEachIndexed { index, char -> sourceUserInfo!!.passWord[index] = char }
                    val newUserInfoEx = USER_INFO_EX()

                    sourceUserInfo!!.let { sourceUser ->
                        newUserInfoEx.dwID = sourceUser.dwID
                        newUserInfoEx.dwGroupID = sourceUser.dwGroupID
                        newUserInfoEx.name = sourceUser.name
                        newUserInfoEx.dwRightNum = sourceUser.dwRightNum
                        newUserInfoEx.rights = sourceUser.rights
                        newUserInfoEx.memo = sourceUser.memo
                        newUserInfoEx.dwFouctionMask = sourceUser.dwFouctionMask

                        val pwdOld = currentPassword.toCharArray()
                        pwdOld.forEachIndexed { index, char ->
                            newUserInfoEx.passWord[index] = char
                        }

                    }
                    // If the operation fails, the error message is the NetSDKError name of the
                    // last SDK error.
                    val bRet = INetSDK.OperateUserInfoEx(it.loginId, 6, sourceUserInfo, newUserInfoEx, 5000)
                    if (!bRet) {
                        return@create emitter.onError(Throwable(NetSDKError.from(lastError()).name))
                    }
                    // On success the connection is removed and disconnected, and its result is
                    // emitted; onComplete is never sent.
                    deleteConnection(device).subscribe { result ->
                        emitter.onNext(result)
                    }
                } else emitter.onError(Throwable("DISCONNECTED"))
            }

        }
    }
}
