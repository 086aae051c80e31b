/*
 * Opens tunnels to remote devices through the T2u P2P SDK, making each device port reachable at a
 * local port on 127.0.0.1. The SDK is set up once, when the object is first accessed. connect()
 * asks the SDK for a port mapping and then polls its status until it comes up, fails or runs out
 * of tries. If the tunnel never comes up, connect() removes the mapping and throws a P2PException.
 * disconnect() removes a mapping that the caller got from connect().
 */
package br.com.pelretra.guardianrefactor.video.sdk

import br.com.pelretra.guardianrefactor.utils.connection.NetworkConnectionMonitor
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.P2PError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.P2PException

import com.vveye.T2u

import timber.log.Timber

object P2PConnection {
    private val TAG = "P2P_CONNECTION"
    /**
     * Each try sleeps 20 ms, so 650 tries bound the wait at about 650 × 20 = 13 s.
     */
    private const val P2P_TRIES: Int = 650
    private const val SDK_OK = 1
    const val LOCAL_HOST = "127.0.0.1"

    /** P2P DATA */
    // The setting p2p.server (a system property) points the tunnel server elsewhere
    private val ITB_P2P_SERVER: String = System.getProperty("p2p.server", "p2p-server.example")
    private const val ITB_P2P_PORT: Int = 1250
    private const val ITB_P2P_KEY: String = "P2P_KEY_PLACEHOLDER"
    private const val ITB_P2P_PASSWORD: String = "P2P_PASSWORD_PLACEHOLDER"

    init {
        try {
            initSDK()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initSDK() {
        // The SDK takes the port as a Char, so the Int becomes its low 16 bits; 1250 fits
        // unchanged.
        T2u.Init(ITB_P2P_SERVER, ITB_P2P_PORT.toChar(), ITB_P2P_KEY)
    }

    fun status(): Boolean {
        return T2u.Status() == SDK_OK
    }

    fun connect(uuid: String, dstPort: Int): Int {
        // Maps the device port to a local port
        // Device: uuid
        // Password: Default P2P password
        // LocalIP: Localhost
        // LocalPort: dstPort
        // remotePort: 0
        val localPort = T2u.AddPortV3(
            uuid, ITB_P2P_PASSWORD, LOCAL_HOST, dstPort.toChar(), 0.toChar()
        )

        // A mapping result of zero or below is a failure, and that value goes into the exception.
        if (localPort <= 0) {
            Timber.tag(TAG).d("Error: [$uuid] Port less/equal than zero ($localPort)")

            if (!NetworkConnectionMonitor.isNetworkConnected())
                Timber.tag(TAG).d("Not connected to internet")

            throw P2PException(localPort)
        }

        var retries = P2P_TRIES
        var ret: Int

        // A negative status ends the loop at once, zero means still connecting, and a positive
        // status returns the port. Because the check comes after the sleep, even an immediate
        // success waits 20 ms.
        while (T2u.PortStatus(localPort.toChar()).also { ret = it } >= 0) {
            if (retries-- <= 0)
                break

            // Little delay between tries
            Thread.sleep(20)

            if (ret > 0)
                return localPort
        }

        // Delete port if failed to connect
        delPort(localPort)
        Timber.tag(TAG).d("Error: [$uuid] Ret didn't change (ret: $ret and retries: $retries)")
        // Here ret is either the negative status that ended the loop or the last status read
        // before the tries ran out.
        throw P2PException(P2PError.from(ret))
    }

    /**
     * Always returns true, whatever DelPort does.
     */
    fun disconnect(localPort: Int): Boolean {
        delPort(localPort)
        return true
    }

    private fun delPort(port: Int) {
        T2u.DelPort(port.toChar())
    }
}
