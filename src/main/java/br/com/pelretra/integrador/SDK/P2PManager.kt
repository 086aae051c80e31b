/*
 * Singleton that tunnels remote device ports through the T2u library. The first access runs init,
 * which starts the service and polls its status. connect gets a port from addPort, which polls
 * until the mapping is usable and re-adds it on a schedule; disconnect removes the mapping.
 * lanSearch turns a text list of devices on the local network into P2P VideoDevice objects.
 */
package br.com.pelretra.integrador.SDK

import android.os.SystemClock
import br.com.pelretra.integrador.SDK.Models.P2PError
import br.com.pelretra.integrador.SDK.Models.P2PException
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.utils.helpers.StringHelper
import com.vveye.T2u
import java.io.UnsupportedEncodingException
import timber.log.Timber

object P2PManager {

    /**
     * These values are compared with T2u.Status(): -1 before Init, and 1 once the service is
     * ready.
     */
    var SDK_NOT_INITIALIZED = -1
        private set
    var SDK_OK = 1
        private set
    val SDK_CONNECTING = 0
    var ITB_P2P_SERVER = System.getProperty("p2p.server", "p2p.example")
        private set
    var ITB_P2P_KEY = "YOUR_P2P_KEY"
        private set
    var ITB_P2P_PORT = Integer.getInteger("p2p.port", 1250)
        private set
    var LOCAL_HOST = "127.0.0.1"
        private set
    var P2P_TRIES = 45
        private set

    /**
     * Runs on first use of the object. Failures are only printed, so the object still loads even
     * if the service is not ready.
     */
    init {
        try {
            init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getStatus(): Int {
        return T2u.Status()
    }

    @Throws(java.lang.Exception::class)
    private fun init() {
        if (getStatus() != SDK_NOT_INITIALIZED) {
            return
        }
        // Kotlin Char is 16-bit unsigned, so ports 0 to 65535 convert without loss.
        T2u.Init(ITB_P2P_SERVER, ITB_P2P_PORT.toChar(), ITB_P2P_KEY)
        var count = 10
        // count-- >= 0 runs the body 11 times, for about 5.5 s of polling. The recursive call
        // issues Init again only if the status is still not initialized.
        while (count-- >= 0) {
            if (getStatus() == SDK_OK) {
                Timber.tag("P2P").d("Initializing service")
                return
            }
            Thread.sleep(500L)
        }
        init()
    }

    @Throws(Throwable::class)
    fun connect(uuid: String, password: String?, dstPort: Int): Int {
        // Without a password, no port is added and -1 is returned.
        if (password == null) {
            return -1
        }

        return addPort(
            uuid,
            password,
            dstPort.toChar(),
            P2P_TRIES
        )
    }

    fun disconnect(localPort: Int): Boolean {
        delPort(localPort)
        return true
    }

    fun setPortRange(minPort: Int, maxPort: Int) {
        Timber.tag("P2P").d("HTTP Range: $minPort $maxPort")
        T2u.SetPortRange(minPort.toChar(), maxPort.toChar())
    }

    @Throws(Throwable::class)
    private fun addPort(uuid: String, password: String, dstPort: Char, numOfTries: Int): Int {
        var triesRemaining = numOfTries
        var resultStatus = 0
        Timber.tag("P2P")
            .d("uuid: $uuid, password: ***, IP: $LOCAL_HOST, dstPort: " + dstPort.toInt() + ", triesRemaining: $triesRemaining")
        // The returned value is the handle passed to PortStatus and DelPort, and it is also what
        // the caller gets back.
        var port = T2u.AddPortV3(uuid, password, LOCAL_HOST, dstPort, 0.toChar())
        if (port <= 0) {
            Timber.tag("P2P").e("[$uuid] Port less/equal than zero ($port)")
            return -1
        }
        var i = 1
        do {
            resultStatus = T2u.PortStatus(port.toChar())
            if (resultStatus > 0) break //con exito
            val ret = P2PError.from(resultStatus)
            Timber.tag("P2P").d("[$uuid] Port $port status return <= 0: ($resultStatus: $ret})")

            // An offline device fails at once: the port is removed and the error is thrown without
            // spending the remaining tries.
            if (ret == P2PError.DEVICE_NOT_ONLINE) {
                delPort(port)
                throw P2PException(ret)
            }

            SystemClock.sleep(300)
            triesRemaining--

            // Re-adds the port every third of the remaining tries
            val interval = triesRemaining / 3
            // With 45 tries, re-adds happen at i = 11 (34 left, interval 11) and at i = 18 (27
            // left, interval 9). With fewer than 3 tries remaining the interval is 0, so re-adding
            // stops.
            if (interval > 0 && i % interval == 0) {
                delPort(port)
                port = T2u.AddPortV3(uuid, password, LOCAL_HOST, dstPort, 0.toChar())
            }
            i++
        } while (triesRemaining > 0)

        // If every try ends without a positive status, the port is removed and the last status is
        // thrown.
        if (resultStatus <= 0) {
            Timber.tag("P2P").d("[$uuid] Ret didnt change ($resultStatus: ${P2PError.from(resultStatus)})")
            delPort(port)
            throw P2PException(resultStatus)
        }

        Timber.tag("P2P").d("[$uuid] Status: ${getStatus()}")
        return port
    }

    private fun delPort(port: Int) {
        T2u.DelPort(port.toChar())
    }

    fun lanSearch(): ArrayList<VideoDevice> {
        // Search fills a fixed 1500-byte buffer. Its returned count is only logged; the device
        // list comes from parsing the decoded text.
        val size = 1500
        val data = ByteArray(size)
        val found = T2u.Search(data)
        var decodedData = ""
        try {
            decodedData = String(data, charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        Timber.tag("P2P").d("Found $found devices")
        return createDeviceList(decodedData)
    }

    private fun createDeviceList(decodedData: String): ArrayList<VideoDevice> {
        val list = ArrayList<VideoDevice>()

        decodedData.split("\\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
            if (it == "") return@forEach
            // Expects lines of the form uuid=<serial>,ip=<address>. The markers are replaced with
            // empty text before splitting on commas, and lines with fewer than two values are
            // skipped.
            val stringDevice = StringHelper.replaceString(StringHelper.replaceString(it, "uuid=", ""), "ip=", "")
            val deviceValues = stringDevice.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (deviceValues.size < 2) return@forEach

            val serial = deviceValues[0]
            val ip = deviceValues[1]

            val videoDevice = VideoDevice(
                null, null, VideoDevice.Defaults.USER, VideoDevice.Defaults.PASSWORD, ip, VideoDevice.Defaults.SERVICE_PORT, serial,
                null, null, 0, 0, 0, false, null, null
            )

            videoDevice.isP2P = true

            Timber.tag("P2P").d(deviceValues[0] + " " + deviceValues[1])
            list.add(videoDevice)
        }
        return list
    }

}
