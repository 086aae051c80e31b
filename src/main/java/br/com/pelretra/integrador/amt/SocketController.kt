/*
 * Sends byte commands to an alarm central over one TCP socket and hands each response back through
 * callbacks. Callers enqueue commands in a PriorityQueue, ordered as QueuedCommand's comparison
 * defines. Only one command is in flight at a time, tracked by processingCommand. Each command's
 * bytes are written, then one read is done for its reply. After every reply or error the next
 * command is taken, so the queue drains by chained calls on the thread that started it.
 * connectSocket must run first, or each command fails with IllegalStateException.
 */
package br.com.pelretra.integrador.amt

import android.os.StrictMode
import br.com.pelretra.integrador.SDK.Utils.IntegerWrapper
import br.com.pelretra.integrador.amt.models.QueuedCommand
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.toHexString
import br.com.pelretra.integrador.amt.utils.toPositiveInt
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.Serializable
import java.net.InetSocketAddress
import java.net.Socket
import java.util.PriorityQueue
import timber.log.Timber

class SocketController : Serializable {
    var isAuthenticated = false

    var isConnected = false
        set(value) {
            field = value
        }
        get() {
            // The getter reports the live socket state and never reads the stored field; with no
            // socket the result is false.
            return if (socket != null) socket!!.isConnected && !socket!!.isClosed
            else false
        }

    var isBound = false
        set(value) {
            field = value
        }
        get() {
            // Like isConnected, the result comes from the socket, not from the stored field.
            return if (socket != null) socket!!.isBound == true
            else false
        }

    /**
     * True while a command has been dequeued and its reply is still pending; addNewQueuedCommand
     * checks it so it starts only one processing chain.
     */
    private var processingCommand: Boolean = false
    private var socket: Socket? = null
    private val commandQueue: PriorityQueue<QueuedCommand> = PriorityQueue()

    fun connectSocket(destinationIP: String, port: Int) {
        // A call while the socket is already open returns at once, so the open socket is reused
        // rather than replaced.
        if (isConnected) return

        try {
            Timber.tag("Socket").d("Connect socket")
            socket = Socket()
            // TIMEOUT_SOCKET is in milliseconds, so a read in readCommand waits at most 20 seconds
            // before throwing.
            socket?.soTimeout = TIMEOUT_SOCKET
            socket?.setKeepAlive(true)
            socket?.connect(InetSocketAddress(destinationIP, port), TIMEOUT_SOCKET)
        } catch (e: Exception) {
            // A failure is only printed: socket keeps the unconnected Socket, so isConnected stays
            // false and later writes throw inside processCommand.
            e.printStackTrace()
        }
    }


    fun sendCommand(
        command: IntArray,
        alarmCentral: AlarmCentral,
        priority: Int,
        callback: (IntArray) -> Unit,
        errorCallback: ((Exception) -> Unit)?
    ) {
        addNewQueuedCommand(
            QueuedCommand(
                priority,
                command,
                alarmCentral,
                callback,
                errorCallback
            )
        )
    }

    private fun addNewQueuedCommand(queuedCommand: QueuedCommand) {
        commandQueue.add(queuedCommand)
        // If a command is already in flight, this one just waits; the running chain picks it up
        // after the current reply.
        if (!processingCommand) processNextCommand()
    }

    private fun processNextCommand() {
        // The flag is set before the empty check, so it is true only while a command is actually
        // dequeued.
        processingCommand = true
        if (commandQueue.isEmpty()) {
            processingCommand = false
            return
        }

        val command: QueuedCommand = commandQueue.remove()
        processCommand(command)
    }

    private fun processCommand(
        queuedCommand: QueuedCommand
    ) {
        // With no socket, the dequeued command fails through its errorCallback, and the queue
        // moves on to the next command.
        if (socket == null) {
            queuedCommand.errorCallback?.let { it(IllegalStateException("Socket not connected")) }
            processingCommand = false
            processNextCommand()
            return
        }


        try {
            val command = queuedCommand.command

            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            // This lets the blocking write and read below run on the calling thread without
            // StrictMode objecting.
            StrictMode.setThreadPolicy(policy)

            val outputStream = DataOutputStream(socket?.getOutputStream())
            val byteCommand = ByteArray(command.size)
            for (i in command.indices) {
                // toByte keeps the low 8 bits, so an entry of 0xFF is sent as the byte 0xFF (-1 as
                // a signed Byte).
                byteCommand[i] = command[i].toByte()
            }

            Timber
                .tag("Sending")
                .d(command.map { IntegerWrapper(it).value }.toHexString())
            //  enviar o comando pela rede para obter o resultado
            outputStream.write(byteCommand)

            //  ler o resultado
            readCommand(queuedCommand.callback, queuedCommand.errorCallback)
        } catch (e: Exception) {
            Timber.tag("SocketController").e(e, "processCommand error")
            queuedCommand.errorCallback?.let { it(e) }
            // Only a failed write lands here, because readCommand catches its own errors; the
            // chain then moves on to the next queued command.
            onConnectionDropped()
            processNextCommand()
        }
    }

    private fun readCommand(
        callback: (IntArray) -> Unit,
        errorCallback: ((Exception) -> Unit)?
    ) {
        try {
            val arrayList = ArrayList<Int>()

            val input = DataInputStream(socket?.getInputStream())
            // One read fills at most 1009 bytes, so a reply longer than this, or split across
            // reads, reaches the callback only as far as this read got.
            val commands = ByteArray(1009)
            var len = 0
            len = input.read(commands)

            var b: Byte
            if (len != -1) {
                val size = commands.size
                for (i in 0 until size) {
                    b = commands[i]
                    // Only the first len bytes are passed on; if the read returns 3, the callback
                    // gets an IntArray of 3 values.
                    if (i < len) {
                        arrayList.add(IntegerWrapper(b.toPositiveInt()).value)
                    }
                }

                Timber.tag("Read command").d(arrayList.toHexString())
                callback(arrayList.toIntArray())
            } else {
                // The peer closed the stream, so the command fails through errorCallback.
                errorCallback?.let { it(EOFException("Stream closed by peer")) }
                runCatching { socket?.close() }
                onConnectionDropped()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            errorCallback?.let { it(e) }
            onConnectionDropped()
        } finally {
            // Runs after success, EOF and errors alike, so each reply or failure releases the flag
            // and starts the next queued command.
            processingCommand = false
            processNextCommand()
        }
    }

    private fun onConnectionDropped() {
        processingCommand = false
    }

    fun disconnect() {
        // Pending commands are dropped without calling their callbacks or error callbacks.
        commandQueue.clear()
        processingCommand = false
        isAuthenticated = false
        isConnected = false
        socket?.close()
        socket = null
    }

    companion object {
        const val TIMEOUT_SOCKET = 20000
    }
}
