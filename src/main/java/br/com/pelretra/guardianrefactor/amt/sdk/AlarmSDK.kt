/*
 * Provides a base for alarm-panel SDKs that owns one TCP socket and exchanges raw byte commands
 * over it, while subclasses implement the panel operations declared as abstract methods. A
 * subclass opens the link with initSocket and then calls processCommand. processCommand writes the
 * bytes and returns whatever a single read of the reply delivers. Hard failures go through
 * closeSocket, which also clears both authentication flags and sdkUtil, so after a drop a subclass
 * must connect and authenticate again. Every operation reports through Result, with AlarmError on
 * failure.
 */
package br.com.pelretra.guardianrefactor.amt.sdk

import android.os.StrictMode

import br.com.pelretra.guardianrefactor.amt.models.AlarmConnectionModel
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toFixedInt
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toHexStringBytes
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toPositiveInt
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmDeviceInfo
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmSDKUtil
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError
import br.com.pelretra.guardianrefactor.amt.sdk.response.Result

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicBoolean

abstract class AlarmSDK {
    companion object {
        /**
         * This is a getter, so each access builds a new Failure instance.
         */
        val DEFAULT_CONNECTION_ERROR: Result.Failure<AlarmError>
            get() = Result.Failure(
                AlarmError.ConnectionError(
                    AlarmError.ConnectionErrorType.UNKNOWN_ERROR
                )
            )
    }

    /**
     * Null means no connection; only this class touches it, and subclasses reach it through
     * initSocket, processCommand and closeSocket.
     */
    private var socket: Socket? = null
    protected var sdkUtil: AlarmSDKUtil? = null
    protected var lastStatus: AlarmDeviceInfo? = null
    /**
     * Both authentication flags are set to false, not replaced, by closeSocket whenever the socket
     * is dropped.
     */
    protected val isAuthenticatedWithServer = AtomicBoolean(false)

    protected var isAuthenticatedWithCentral = AtomicBoolean(false)

    internal var isEletricfier = false
    internal var isFirstStatus = true
    internal var gprsCPUVersion: String? = null


    /**
     * Needs both checks because a Java socket still reports isConnected after close; the "== true"
     * turns a null socket into false.
     */
    protected fun isSocketConnected() = socket?.let {_socket ->
        _socket.isConnected && !_socket.isClosed
    } == true

    /**
     * The timeout is used in milliseconds both as the connect limit and as the read timeout for
     * later replies.
     */
    protected fun initSocket(
        address: String,
        port: Int,
        timeout: Int
    ): Result<Boolean, AlarmError> {
        // If a socket is already connected, the address, port and timeout arguments are ignored
        // and that socket is kept.
        if (this.isSocketConnected()) {
            return Result.Success(true)
        }

        return try {
            AlarmSDKLog.debug("Trying to init socket")
            // A socket that exists but is not connected, such as one whose connect never
            // completed, is closed before it is replaced.
            if (socket?.isClosed == false) {
                socket?.close()
            }
            socket = Socket().apply {
                // soTimeout makes each read in readCommand throw SocketTimeoutException after this
                // many milliseconds without data.
                soTimeout = timeout
            }.also {
                it?.keepAlive = true
            }
            // Blocks for at most timeout milliseconds; any failure is thrown and mapped to
            // SOCKET_CLOSED below.
            socket?.connect(
                InetSocketAddress(address, port),
                timeout
            )
            AlarmSDKLog.debug("Socket connected")
            Result.Success(true)
        } catch (exception: Exception) {
            AlarmSDKLog.error("Error on init socket: Connection closed", exception)
            // Resets the flags and sdkUtil, so a failed init leaves no half-authenticated state
            // behind.
            closeSocket()
            Result.Failure(
                AlarmError.SDKError(
                    AlarmError.SDKErrorType.SOCKET_CLOSED
                )
            )
        }
    }

    /**
     * Returns SOCKET_CLOSED without touching the network when no socket exists, for example after
     * closeSocket.
     */
    protected fun processCommand(command: IntArray): Result<IntArray, AlarmError> {
        return socket?.let { _socket ->
            try {
                // libera operações de rede na thread atual
                val policy =
                    StrictMode.ThreadPolicy.Builder().permitAll().build()
                // Allows network I/O on whatever thread calls this, so StrictMode does not reject
                // calls made on the main thread.
                StrictMode.setThreadPolicy(policy)

                // A fresh wrapper is built on each call and never closed, because closing a
                // socket's stream closes the socket itself.
                val outStream = DataOutputStream(
                    _socket.getOutputStream()
                )
                val cmd = ByteArray(command.size)
                // Each Int keeps only its low 8 bits; for example 0x1A5 is sent as 0xA5 and 255 as
                // 0xFF.
                command.forEachIndexed { index, i -> cmd[index] = i.toByte() }
                AlarmSDKLog.debug("Sending: ${command.map { it.toFixedInt() }.toHexStringBytes()}")
                outStream.write(cmd)

                // The reply is read synchronously, so exceptions from the read are also handled by
                // the catch below.
                readCommand()
            } catch (exception: Exception) {
                // A timeout keeps the socket and authentication open so the caller can retry,
                // while I/O and other errors close everything.
                when (exception) {
                    is SocketTimeoutException -> {
                        AlarmSDKLog.error("Timeout on process command", exception)
                        Result.Failure(
                            AlarmError.SDKError(
                                AlarmError.SDKErrorType.TIMEOUT
                            )
                        )
                    }
                    is IOException -> {
                        AlarmSDKLog.error("Socket error on send command", exception)
                        closeSocket()
                        Result.Failure(
                            AlarmError.SDKError(
                                AlarmError.SDKErrorType.CONNECTION_DROPPED
                            )
                        )
                    }
                    else -> {
                        AlarmSDKLog.error("Unknown error", exception)
                        closeSocket()
                        Result.Failure(
                            AlarmError.SDKError(
                                AlarmError.SDKErrorType.UNKNOWN_ERROR
                            )
                        )
                    }
                }
            }
        } ?: Result.Failure(
            AlarmError.SDKError(
                AlarmError.SDKErrorType.SOCKET_CLOSED
            )
        )
    }

    /**
     * Performs exactly one read of up to 1009 bytes, so a longer or fragmented reply may come back
     * partial, with the rest left for the next read.
     */
    private fun readCommand(): Result<IntArray, AlarmError> {
        return socket?.let { _socket ->
            val response = mutableListOf<Int>()
            val inputStream = DataInputStream(_socket.getInputStream())
            val bytes = ByteArray(1009)
            val read = inputStream.read(bytes)

            // A return of -1 means the peer closed the stream, which is treated as a dropped
            // connection.
            if (read == -1) {
                closeSocket()
                return Result.Failure(
                    AlarmError.SDKError(
                        AlarmError.SDKErrorType.CONNECTION_DROPPED
                    )
                )
            }

            // Only the first read bytes are copied; for example read = 3 yields a 3-element array
            // despite the 1009-byte buffer.
            bytes.forEachIndexed { index, byte ->
                if (index < read) {
                    response.add(byte.toPositiveInt())
                }
            }

            AlarmSDKLog.debug("Read command ${response.toHexStringBytes()}")
            Result.Success(response.toIntArray())

        } ?: Result.Failure(
            AlarmError.SDKError(
                AlarmError.SDKErrorType.SOCKET_CLOSED
            )
        )
    }

    /**
     * Can be called repeatedly; with no socket it still clears the flags and sdkUtil.
     */
    protected fun closeSocket() {
        socket?.let { _socket ->
            if (!_socket.isClosed) {
                _socket.close()
                AlarmSDKLog.debug("Socket closed")
            }
        }

        // After this, processCommand returns SOCKET_CLOSED until initSocket runs again.
        socket = null
        isAuthenticatedWithServer.set(false)
        isAuthenticatedWithCentral.set(false)
        sdkUtil = null
    }

    /**
     * Overrides inherit these default arguments, because Kotlin does not let overriding functions
     * declare their own.
     */
    abstract fun connect(
        connectionModel: AlarmConnectionModel,
        alarmModel: AlarmModel? = null,
        forceEletricfier: Boolean = false
    ): Result<AlarmDeviceInfo, AlarmError>

    abstract fun disconnect(forceDisconnection: Boolean = true): Result<Boolean, AlarmError>

    abstract fun getStatus(userPassword: String): Result<AlarmDeviceInfo, AlarmError>

    abstract fun activateCentral(
        userPassword: String,
        desiredPartition: Int? = null
    ): Result<Boolean, AlarmError>

    abstract fun activatePartiallyCentral(
        userPassword: String,
        desiredPartition: Int? = null
    ): Result<Boolean, AlarmError>

    abstract fun deactivateCentral(
        userPassword: String,
        desiredPartition: Int? = null
    ): Result<Boolean, AlarmError>

    abstract fun activatePanic(
        userPassword: String,
        isAudible: Boolean
    ): Result<Boolean, AlarmError>

    abstract fun bypassSectors(
        userPassword: String,
        sectorsToBypass: List<Int>,
        isActivation: Boolean
    ): Result<Boolean, AlarmError>

    abstract fun sirenOff(userPassword: String): Result<Boolean, AlarmError>

    abstract fun getSectorsName(userPassword: String): Result<List<String>, AlarmError>
    abstract fun getPgmsName(userPassword: String): Result<List<String>, AlarmError>
    abstract fun getUsersName(
        userPassword: String,
        defaultNamePrefix: String,
        isIpReceiver: Boolean
    ): Result<List<String>, AlarmError>

    abstract fun pgmStatusCommand(
        userPassword: String,
        index: Int,
        status: Boolean
    ): Result<Boolean, AlarmError>

    abstract fun activateEletricfier(): Result<Boolean, AlarmError>
    abstract fun deactivateEletricfier(): Result<Boolean, AlarmError>

    abstract fun getSensorPicture(
        eventIndex: Int,
        pictureIndex: Int
    ): Result<MutableList<Byte>, AlarmError>
}
