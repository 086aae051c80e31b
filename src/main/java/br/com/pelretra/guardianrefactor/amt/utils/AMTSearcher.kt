/*
 * Discovers alarm panels on the local network in two ways and reports each one as an
 * AlarmDeviceModel. A TCP scan probes every host in the Wi-Fi subnet, or a configured host list,
 * on SEARCH_PORT, and asks each reachable host for its MAC and its model. A multicast search sends
 * three requests to a group and decodes the XOR-encoded, CRC-checked replies that arrive on the
 * response port. Both searches are exposed as Flowables that searchAlarmDevices merges, and the
 * multicast search keeps its socket and its request timer in object-level fields. Ports, group,
 * interface and hosts are read from system properties on every access.
 */
package br.com.pelretra.guardianrefactor.amt.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.StrictMode
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.removeUnknownCharsWithLowerCase
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.toHexString
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.utils.extensions.isMAC
import br.com.pelretra.guardianrefactor.utils.extensions.reverseBytes
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.math.BigInteger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import org.json.JSONException
import timber.log.Timber

/**
 * Finds alarm devices on the local network, by a TCP scan of the subnet
 * and by the AMT 8000 multicast discovery.
 */
object AMTSearcher {
    /**
     * Written first on each TCP connection; the reply to it is read as the device MAC.
     */
    private val DISCOVERY_COMMAND: ByteArray = byteArrayOf(0x01.toByte(), 0xC4.toByte(), 0x3A.toByte())
    /**
     * Written by getAlarmModel on the same connection, after the reply to DISCOVERY_COMMAND has
     * been read.
     */
    private val MODEL_COMMAND: ByteArray = byteArrayOf(0x01.toByte(), 0xC2.toByte(), 0x3C.toByte())
    /**
     * Custom getters re-read the system property on every access, so a property changed between
     * searches takes effect on the next one.
     */
    private val MULTICAST_REQ_PORT get() = System.getProperty("panel.discovery.port")?.toIntOrNull() ?: 17764
    private val MULTICAST_RESP_PORT get() = System.getProperty("panel.discovery.reply.port")?.toIntOrNull() ?: 17765
    private val MULTICAST_GROUP get() = System.getProperty("panel.discovery.group") ?: ""
    // Setting panel.discovery.interface (an address of this machine) joins and sends on that address's interface.
    private val MULTICAST_INTERFACE get() = System.getProperty("panel.discovery.interface")?.let { InetAddress.getByName(it) }
    /**
     * Missing or non-numeric values fall back to the default port, because toIntOrNull yields
     * null.
     */
    private val SEARCH_PORT get() = System.getProperty("panel.port")?.toIntOrNull() ?: 9009
    // Setting panel.search.hosts (comma-separated) probes those hosts instead of the Wi-Fi subnet.
    private val SEARCH_HOSTS get() = System.getProperty("panel.search.hosts")?.split(",")?.map { host ->
        InetAddress.getByName(host.trim()).address.foldRight(0) { byte, ip -> (ip shl 8) or (byte.toInt() and 0xFF) }
    }
    /**
     * Layout of a multicast reply as parsed in searchAMT8000Devices: a magic value at byte 2, a
     * little-endian encoded length at byte 4 and encoded data from byte 8. The data is decoded in
     * 4-byte blocks, is at most 64 bytes long and ends with a 4-byte CRC. These are public vars,
     * so changing any of them changes how every later packet is parsed.
     */
    var RESP_MAGIC_NUMBER = 0x5533
    var MAX_ENC_LENGTH = 64
    var ENCDATA_OFFSET = 8
    var ENCLEN_OFFSET = 4
    var MAGICNUM_OFFSET = 2
    var CRC_LENGTH = 4
    var XOR_SECRET_KEY = -0x2463b677
    var XOR_BLOCK_SIZE = 4

    /**
     * Holds the timer that sends the multicast requests, so that disposing the search also stops
     * any requests still pending. Only the latest search's timer is kept.
     */
    private var broadcastDisposable: Disposable? = null
    /**
     * Receiving socket of the latest multicast search; a second concurrent search overwrites it.
     */
    private var socket: MulticastSocket? = null

    /**
     * The merged Flowable completes only after both the TCP scan and the multicast search have
     * completed.
     */
    fun searchAlarmDevices(context: Context): Flowable<AlarmDeviceModel> {
        return searchAMTDevices(context)
                .mergeWith(searchAMT8000Devices())
    }

    /**
     * Runs only the TCP scan; handleSearchDevice keeps just the devices whose model reports
     * isEletricfier.
     */
    fun searchEletricfierDevices(context: Context): Flowable<AlarmDeviceModel> {
        return searchAMTDevices(context, true)
    }

    private fun searchAMTDevices(context: Context, searchForEletricfier: Boolean = false): Flowable<AlarmDeviceModel> {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // WifiManager reports the address with the first octet in the low byte, the same order
        // that getIpAsString and SEARCH_HOSTS use.
        val localIP = wifiManager.connectionInfo.ipAddress
        val prefix = localIP.getIpv4Netmask()
        Timber.d("localIP: $localIP, prefix: $prefix")

        // When SEARCH_HOSTS is set, a zero prefix is allowed because the subnet list is never
        // built. The elvis on ipsInSubnet only evaluates its right side when SEARCH_HOSTS is null.
        if (prefix == 0 && SEARCH_HOSTS == null)
            return Flowable.empty()

        var cidrnetmask = 0
        // Sets the top prefix bits. For example, prefix 24 sets bits 31 down to 8, giving
        // 0xFFFFFF00.
        for (i in 0 until prefix)
            cidrnetmask = cidrnetmask or (1 shl (31 - i))

        val cidrsubnet = cidrnetmask.reverseBytes() and localIP
        // Highest host offset in the subnet: prefix 24 gives 2^8 - 1 = 255, so offsets 0 to 255
        // are probed, network and broadcast addresses included.
        val hostMax = Math.pow(2.0, 32.0 - prefix).toInt() - 1

        // Each offset is combined with the subnet through reverseBytes, and the device's own
        // address is filtered out.
        val ipsInSubnet: List<Int> = SEARCH_HOSTS ?: (0..hostMax).toList().map {
            it.reverseBytes() or cidrsubnet
        }.filter { it != localIP }

        // Up to 200 rails connect at once on the io scheduler, so a /24 scan takes about as long
        // as a few 2-second timeouts.
        return Flowable.fromIterable(ipsInSubnet)
                .parallel(200)
                .runOn(Schedulers.io())
                .flatMap {
                    val host = it.getIpAsString()
                    Timber.d("Trying to reach $host")

                    // A socket is created for every host; when connect throws, it is closed and
                    // still passed on, and the next stage skips it because isConnected is false.
                    val socket = Socket()
                    StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                    try {
                        socket.soTimeout = 2000
                        socket.connect(InetSocketAddress(host, SEARCH_PORT), 2000)
                    } catch (e: Exception) {
                        socket.close()
                        Timber.e("No response from $host")
                    }
                    // Emits the pair even after a failed connect, so the socket is always handled,
                    // and closed, in the next stage.
                    return@flatMap Flowable.just(Pair(socket, host))
                }
                .flatMap {
                    val socket = it.first
                    val host = it.second
                    try {
                        // Only sockets whose connect succeeded reach the protocol exchange.
                        if (socket.isConnected) {
                            val outputStream = DataOutputStream(socket.getOutputStream())
                            outputStream.write(DISCOVERY_COMMAND)

                            val inputStream = DataInputStream(socket.getInputStream())
                            val buffer = ByteArray(9)
                            // Reads up to 9 bytes. The MAC is taken from byte 2 up to, but not
                            // including, the last byte read, so a full 9-byte reply yields the 6
                            // bytes at offsets 2 to 7.
                            var length = inputStream.read(buffer)
                            var macAddr = buffer.copyOfRange(2, length - 1)
                            // Must follow the MAC read, because the model request and its reply
                            // share the same streams.
                            var alarmModel = getAlarmModel(inputStream, outputStream)
                            val device = AlarmDeviceModel(description = alarmModel?.getSearchName() ?: "",
                                    macAddress = macAddr.toHexString(), ip = host, model = alarmModel)

                            Timber.d("Found device: $device, model: $alarmModel")

                            // The finally block closes the socket after this Flowable is built;
                            // the Flowable only holds the device, not the socket.
                            return@flatMap handleSearchDevice(device, searchForEletricfier)
                        }
                    } catch (e: Exception) {
                        Timber.e(e, socket.inetAddress?.hostAddress)
                    } finally {
                        socket.close()
                    }
                    Flowable.empty()
                }
                .sequential()
                .doOnSubscribe { Timber.d("Default local search initialized") }
                .doOnError { Timber.e(it, it.localizedMessage) }
                .doOnComplete { Timber.d("Default local search completed") }
    }

    /**
     * Filters on the flag: a known model passes only when its isEletricfier equals the flag, and
     * an unknown model passes only in the normal search.
     */
    private fun handleSearchDevice(device: AlarmDeviceModel, searchForEletricfier: Boolean): Flowable<AlarmDeviceModel> {
        return device.model?.let {
            if (searchForEletricfier == it.isEletricfier()) Flowable.just(device) else Flowable.empty()
        } ?: if (searchForEletricfier) Flowable.empty() else Flowable.just(device)

    }

    /**
     * Listens until no packet arrives for 8 seconds; the SocketTimeoutException ends the stream
     * with onComplete.
     */
    private fun searchAMT8000Devices(): Flowable<AlarmDeviceModel> {
        return Observable.create<AlarmDeviceModel> {
            try {
                // Binds the response port and joins the group. The interface is set before
                // joinGroup so that the join uses it.
                socket = MulticastSocket(MULTICAST_RESP_PORT)
                MULTICAST_INTERFACE?.let { socket?.networkInterface = NetworkInterface.getByInetAddress(it) }
                socket?.joinGroup(InetAddress.getByName(MULTICAST_GROUP))
                socket?.setSoTimeout(8000)

                // Loops until receive times out or throws another IOException.
                while (true) {
                    val recebe = ByteArray(15000)
                    val receiveDP = DatagramPacket(recebe, recebe.size)
                    socket?.receive(receiveDP)
                    Timber.tag("").d("Packet received")

                    // Bytes 2 and 3 hold RESP_MAGIC_NUMBER in little-endian order; any other
                    // packet is ignored.
                    if (receiveDP.getData()[2] == 0x33.toByte() && receiveDP.getData()[3] == 0x55.toByte()) {
                        // The stream starts at the length field, so after the 4 length bytes it is
                        // positioned at ENCDATA_OFFSET.
                        val encDataInputStream = DataInputStream(ByteArrayInputStream(receiveDP.getData(), ENCLEN_OFFSET, receiveDP.getData().size - ENCLEN_OFFSET))

                        //Read amount of bytes to process
                        var aux = ByteArray(4)
                        encDataInputStream.readFully(aux)

                        var encdata = ByteBuffer.wrap(aux)
                        encdata.order(ByteOrder.LITTLE_ENDIAN)
                        var encLen = encdata.int

                        // The encoded length must be at least one CRC block, a multiple of the
                        // block size, no more than 64 bytes, and must fit in the buffer after the
                        // header. For example, 32 passes and gives 8 blocks.
                        if (encLen < CRC_LENGTH || encLen % XOR_BLOCK_SIZE != 0 || encLen > MAX_ENC_LENGTH || encLen > receiveDP.getData().size - ENCDATA_OFFSET) {
                            Timber.tag("").d("Erro tamanho dos dados:" + encLen);
                            if (!it.isDisposed) {
                                it.onError(Throwable("Erro - Tamanho dos dados incorretos"));
                            }
                            continue
                        }


                        // Blocks are read as little-endian ints, one per 4 bytes.
                        val decrypt = IntArray(encLen / XOR_BLOCK_SIZE)
                        for (x in decrypt.indices) {
                            encDataInputStream.readFully(aux)
                            encdata = ByteBuffer.wrap(aux)
                            encdata.order(ByteOrder.LITTLE_ENDIAN)
                            decrypt[x] = encdata.int
                        }

                        val response = ByteArrayOutputStream()
                        val resp = DataOutputStream(response)

                        //Each block is XORed with the key and then with the next encrypted block
                        for (i in 0 until decrypt.size - 1) {
                            decrypt[i] = decrypt[i] xor XOR_SECRET_KEY
                            decrypt[i] = decrypt[i] xor decrypt[i + 1]
                            resp.write(((decrypt[i]) and 0xFF))
                            resp.write(((decrypt[i]) ushr 8) and 0xFF)
                            resp.write(((decrypt[i]) ushr 16) and 0xFF)
                            resp.write(((decrypt[i]) ushr 24) and 0xFF)
                        }

                        // The last block has no successor and is only XORed with the key; it holds
                        // the CRC.
                        decrypt[decrypt.size - 1] = decrypt[decrypt.size - 1] xor XOR_SECRET_KEY
                        resp.write((decrypt[decrypt.size - 1]) and 0xFF)
                        resp.write(((decrypt[decrypt.size - 1]) ushr 8) and 0xFF)
                        resp.write(((decrypt[decrypt.size - 1]) ushr 16) and 0xFF)
                        resp.write(((decrypt[decrypt.size - 1]) ushr 24) and 0xFF)
                        resp.flush()

                        //for crc32 check it is done on a byte array
                        val crc32Checksum = CRC32()
                        // The CRC covers all decoded bytes except the final block.
                        crc32Checksum.update(String(response.toByteArray(), 0, encLen - CRC_LENGTH).toByteArray())
                        aux = String(response.toByteArray(), encLen - CRC_LENGTH, CRC_LENGTH).toByteArray()
                        encdata = ByteBuffer.wrap(aux)
                        encdata.order(ByteOrder.LITTLE_ENDIAN)
                        // Packets whose final block does not match the computed CRC are skipped
                        // without ending the stream.
                        if (Integer.toHexString(decrypt[decrypt.size - 1]) != java.lang.Long.toHexString(crc32Checksum.value)) {
                            Timber.tag("").d("Pacote crc invalido");
                            continue;
                        }

                        Timber.tag("").d("Packet received; data:(" + response.toByteArray().size + ") " + receiveDP.address.toString() + " -> " + String(response.toByteArray(), 0, response.toByteArray().size - CRC_LENGTH));
                        val ipAddress = receiveDP.address.hostAddress
                        // Text of the decoded payload without the CRC; the MAC is parsed out of
                        // it.
                        val data = String(response.toByteArray(), 0, response.toByteArray().size - CRC_LENGTH);
                        Timber.tag("").d(data)
                        try {
                            val macAddress = getMacAddressFromName(data)
                            if (macAddress != null) {
                                val device = AlarmDeviceModel(model = AlarmModel.AMT_8000, description = AlarmModel.AMT_8000.getSearchName(), macAddress = macAddress, ip = ipAddress)
                                if (!it.isDisposed) {
                                    it.onNext(device)
                                }
                            }
                        } catch (e: JSONException) {
                            if (!it.isDisposed) {
                                it.onError(e)
                            }
                            e.printStackTrace();
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                if (!it.isDisposed) {
                    it.onComplete()
                }
            } catch (e: IOException) {
                if (!it.isDisposed) {
                    it.onError(e)
                }
                e.printStackTrace()
            }
        }
                .doOnSubscribe {
                    Timber.d("AMT 8000 Local search initialized")
                    // The first request goes out 1000 ms after subscription, which gives the
                    // create block time to open and join the socket. Two more follow at 300 ms
                    // intervals.
                    broadcastDisposable = Completable.create {
                        try {
                            Thread.sleep(1000)
                            sendBroadcast("".toByteArray())
                            Thread.sleep(300)
                            sendBroadcast("".toByteArray())
                            Thread.sleep(300)
                            sendBroadcast("".toByteArray())
                            if (!it.isDisposed) {
                                it.onComplete()
                            }
                        } catch (e: InterruptedException) {
                            if (!it.isDisposed) {
                                it.onError(e)
                            }
                            e.printStackTrace()
                        }
                    }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Timber.tag("").d("Broadcast onComplete")
                            }) {
                                Timber.tag("").e(it, "Broadcast onError")
                            }
                }
                .subscribeOn(Schedulers.io())
                .doOnDispose { broadcastDisposable?.dispose() }
                .doOnError { Timber.e(it, it.localizedMessage) }
                .doOnComplete { Timber.d("AMT 8000 Local search completed") }
                .toFlowable(BackpressureStrategy.BUFFER)
    }

    /**
     * Takes the text after the final colon, or the whole string when it has none, and returns it
     * only if isMAC accepts it.
     */
    private fun getMacAddressFromName(name: String): String? {
        val nameParts = name.split(*charArrayOf(':')).toTypedArray()
        val macAddressString = nameParts.last()
        return if (macAddressString.isMAC()) macAddressString else null
    }

    /**
     * Each request uses a fresh socket on an ephemeral port, bound to MULTICAST_INTERFACE or to
     * the wildcard address when that is null. IOExceptions are only printed.
     */
    private fun sendBroadcast(messageStr: ByteArray) {
        try {
            val socket = DatagramSocket(InetSocketAddress(MULTICAST_INTERFACE, 0))
            socket.broadcast = true
            socket.send(DatagramPacket(messageStr, messageStr.size, Inet4Address.getByName(MULTICAST_GROUP), MULTICAST_REQ_PORT))
            Timber.tag("").d("Broadcast packet sent to: 239.255.82.87")
            socket.close()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    private fun Int.getIpAsString() = String.format("%d.%d.%d.%d", this and 0xFF, (this shr 8) and 0xFF, (this shr 16) and 0xFF, (this shr 24) and 0xFF)

    /**
     * Finds the interface that owns the address and returns the prefix length of its first address
     * whose prefix is 32 or less. Any failure returns 0, which makes the caller skip the subnet
     * scan unless hosts are configured.
     */
    private fun Int.getIpv4Netmask(): Int {
        try {
            val ipAddress = this
            val ipBigInt = BigInteger.valueOf(ipAddress.toLong());
            val ipByteArray = ipBigInt.toByteArray()
            // The byte array is reversed so that the first octet, held in the low byte, comes
            // first as InetAddress expects.
            val netInterface = NetworkInterface.getByInetAddress(InetAddress.getByAddress(ipByteArray.reversedArray()))
            return netInterface?.interfaceAddresses?.firstOrNull { it.networkPrefixLength <= 32 }?.networkPrefixLength?.toInt() ?: 0
        } catch (ex: Exception) {
            Timber.e(ex, "Error on search Alarm Devices")
        }

        return 0
    }

    enum class AMTDeviceNames(var deviceName: String) {
        AMT_4010("XEG 4000 Smart5"),
        AMT_1016_NET(""),
        AMT_8000(""),
        AMT_2018_E_EG(""),
        AMT_2018_E_SMART(""),
        AMT_1000_SMART("AMT 1000 SMART2"),
        AMT_24_NET_G2(""),
        ELC_6012_NET("5");

        companion object {
            /**
             * When several entries share a deviceName, associateBy keeps the last one, so from
             * returns only that entry for that name.
             */
            private val map = AMTDeviceNames.values().associateBy(AMTDeviceNames::deviceName)
            fun from(deviceName: String) = map[deviceName]
            /**
             * The when is exhaustive over the enum, so adding an entry requires a new branch here.
             */
            fun getModel(device: AMTDeviceNames): AlarmModel {
                return when (device) {
                    AMT_4010 -> AlarmModel.AMT_4010
                    AMT_1016_NET -> AlarmModel.AMT_1016_NET
                    AMT_2018_E_EG -> AlarmModel.AMT_2018_E_EG
                    AMT_2018_E_SMART -> AlarmModel.AMT_2018_E_SMART
                    AMT_1000_SMART -> AlarmModel.AMT_1000_SMART
                    AMT_24_NET_G2 -> AlarmModel.ANM_24_NET_G2
                    AMT_8000 -> AlarmModel.AMT_8000
                    ELC_6012_NET -> AlarmModel.ELC_6012_NET
                }
            }
        }
    }

    /**
     * Any exception, including a failed read, leaves the result null, and the caller then builds
     * the device with no model.
     */
    internal fun getAlarmModel(inputStream: DataInputStream, outputStream: DataOutputStream): AlarmModel? {
        var alarmModel: AlarmModel? = null
        try {
            outputStream.write(MODEL_COMMAND)
            val responseModel = ByteArray(30)
            // Skips the first two reply bytes and turns each remaining byte into a char by its int
            // value. For example, a 12-byte read yields the characters from bytes 2 to 11.
            var alarmResp = responseModel.slice(2 until inputStream.read(responseModel)).map { it.toInt().toChar() }.toCharArray()
            val respModel = String(alarmResp).removeUnknownCharsWithLowerCase().trim()
            // The cleaned text must equal a deviceName exactly to map to a model.
            AMTDeviceNames.from(respModel)?.let { alarmModel = AMTDeviceNames.getModel(it) }
        } catch (ex: Exception) { }

        return alarmModel
    }
}
