/*
 * Finds alarm panels on the local network in two independent ways and emits each one as an
 * AlarmCentral. searchAMT8000 joins a multicast group and sends three empty requests shortly after
 * subscription. It then decodes every reply that carries the marker bytes: a little-endian length,
 * XOR-chained 32-bit words, a CRC32 check, and a MAC taken from the decoded text. searchDevices
 * instead derives the Wi-Fi subnet and tries a TCP connection to each host, with up to 200 probes
 * at once; it sends a fixed command and reads the MAC from the answer. The socket and
 * broadcastDisposable fields are shared object state, replaced on each searchAMT8000 subscription.
 */
package br.com.pelretra.integrador.amt

import android.content.Context
import android.net.wifi.WifiManager
import android.os.StrictMode

import br.com.pelretra.integrador.BuildConfig
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.toHexString
import br.com.pelretra.integrador.utils.extensions.isMAC

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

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
import java.net.SocketException
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32

import org.json.JSONException

import timber.log.Timber

object AMTSearcher {

    /**
     * Ports can be overridden through system properties; the defaults apply when they are unset.
     */
    private val MULTICAST_REQ_PORT: Int = Integer.getInteger("panel.discovery.port", 17764)
    private val MULTICAST_RESP_PORT: Int = Integer.getInteger("panel.discovery.reply.port", 17765)

    /**
     * Group address from a system property or the build config; both joining and sending resolve
     * it by name on each use.
     */
    private val MULTICAST_GROUP: String = System.getProperty("panel.discovery.group", BuildConfig.IP_MULTICAST_GROUP)
    // setting panel.discovery.interface (an address of this machine) joins and sends on that address's interface
    private val MULTICAST_INTERFACE: InetAddress? get() = System.getProperty("panel.discovery.interface")?.let { InetAddress.getByName(it) }

    /**
     * The marker check compares bytes 2 and 3 with 0x33 and 0x55, the low and high bytes of this
     * value, that is, this value stored little-endian at MAGICNUM_OFFSET.
     */
    var RESP_MAGIC_NUMBER = 0x5533
    /**
     * Reply layout: the length field sits at ENCLEN_OFFSET and the encrypted words at
     * ENCDATA_OFFSET, and the last CRC_LENGTH decoded bytes hold the CRC. Lengths must be
     * multiples of XOR_BLOCK_SIZE and at most MAX_ENC_LENGTH.
     */
    var MAX_ENC_LENGTH = 64
    var ENCDATA_OFFSET = 8
    var ENCLEN_OFFSET = 4
    var MAGICNUM_OFFSET = 2
    var CRC_LENGTH = 4
    var XOR_BLOCK_SIZE = 4
    /**
     * XORed into every decoded word.
     */
    var XOR_SECRET_KEY = 0xDB9C4989.toInt()

    /**
     * Subscription of the timed request sender; it is disposed when the search is disposed.
     */
    private var broadcastDisposable: Disposable? = null

    /**
     * Receiving socket of the most recent searchAMT8000 subscription.
     */
    private var socket: MulticastSocket? = null

    fun searchAMT8000(context: Context): Observable<AlarmCentral> {
        return Observable.create<AlarmCentral> { e ->
            try {
                val logTag = "AMTSearcher"
                // Listens on the reply port; requests go out from a separate socket in
                // sendBroadcast.
                socket = MulticastSocket(MULTICAST_RESP_PORT)
                // The socket is bound to that address's interface only when
                // panel.discovery.interface is set; otherwise no interface is chosen here.
                MULTICAST_INTERFACE?.let { socket?.networkInterface = NetworkInterface.getByInetAddress(it) }
                val group = InetAddress.getByName(MULTICAST_GROUP)

                // join the multicast group
                socket?.joinGroup(group)

                var run = true
                while (run) {
                    // A fresh 15000-byte buffer for each packet; packet.data is this whole buffer,
                    // not only the received bytes.
                    val buffer = ByteArray(15000)
                    val packet = DatagramPacket(buffer, buffer.size)
                    socket?.receive(packet)

                    Timber.tag(logTag).d("Packet received")


                    // checa se e um protoclo da alarme
                    if (packet.data[2] == 0x33.toByte() && packet.data[3] == 0x55.toByte()) {
                        // The stream starts at the length field; once the 4-byte length is read,
                        // it stands at offset 8, where the encrypted words begin.
                        val istr = DataInputStream(ByteArrayInputStream(packet.data, ENCLEN_OFFSET, packet.data.size-ENCLEN_OFFSET))
                        val bytes = ByteArray(4) // int
                        istr.readFully(bytes)
                        val bb = ByteBuffer.wrap(bytes)
                        bb.order(ByteOrder.LITTLE_ENDIAN)
                        val enc_length = bb.int
                        // Rejects lengths over 64, past the buffer, under 4, or not a multiple of
                        // 4; for example, 16 passes and 18 fails the modulo test. A rejected
                        // packet reports onError, and the loop moves on to the next packet.
                        if (enc_length > MAX_ENC_LENGTH || enc_length > packet.data.size-ENCDATA_OFFSET ||
                            enc_length < XOR_BLOCK_SIZE || enc_length < CRC_LENGTH || enc_length % XOR_BLOCK_SIZE != 0)
                        {
                            Timber.tag(logTag).d("Erro tamanho dos dados:"+enc_length)
                            if (!e.isDisposed) e.onError(Throwable("Erro - Tamanho dos dados incorretos"))
                            continue
                        }

                        // cnt words of 4 bytes each, read little-endian; for example, a length of
                        // 16 gives 4 words.
                        val data = IntArray(enc_length / XOR_BLOCK_SIZE)
                        var cnt = enc_length / XOR_BLOCK_SIZE
                        for (i in 0 ..(cnt-1))
                        {
                            istr.readFully(bytes)
                            val bb2 = ByteBuffer.wrap(bytes)
                            bb2.order(ByteOrder.LITTLE_ENDIAN)
                            data[i] = bb2.int
                        }

                        val baos = ByteArrayOutputStream()
                        val forout = DataOutputStream(baos);
                        // Every word but the last is XORed with the key, then with the next word
                        // while that word is still undecoded, because the loop runs upward. With 4
                        // words, word 0 mixes with raw word 1 and word 2 with raw word 3. Each
                        // result is written low byte first.
                        for (i in 0..((enc_length / XOR_BLOCK_SIZE) - 2)) {
                            data[i] = data[i] xor XOR_SECRET_KEY
                            data[i] = data[i] xor data[i + 1]
                            forout.write(data[i] and 0xFF)
                            forout.write(data[i] ushr 8 and 0xFF)
                            forout.write(data[i] ushr 16 and 0xFF)
                            forout.write(data[i] ushr 24 and 0xFF)
                        }
                        // The last word has no successor, so only the key is removed; the result
                        // holds the CRC.
                        data[cnt-1] = data[cnt-1] xor XOR_SECRET_KEY;
                        forout.write(data[cnt-1] and 0xFF)
                        forout.write(data[cnt-1] ushr 8 and 0xFF)
                        forout.write(data[cnt-1] ushr 16 and 0xFF)
                        forout.write(data[cnt-1] ushr 24 and 0xFF)
                        forout.flush()

                        val crc = CRC32()
                        // The CRC32 covers the decoded bytes before the trailing 4-byte CRC.
                        val bytesIn = String(baos.toByteArray(), 0, enc_length - CRC_LENGTH).toByteArray()
                        crc.update(bytesIn)

                        val crcin = String(baos.toByteArray(), enc_length - CRC_LENGTH, CRC_LENGTH).toByteArray()
                        val bb3 = ByteBuffer.wrap(crcin)
                        bb3.order(ByteOrder.LITTLE_ENDIAN)
                        val crcVal = bb3.int

                        // Both sides are unsigned hex without leading zeros, so the strings match
                        // exactly when the decoded last word equals the 32-bit CRC value.
                        val crcVal1: String = Integer.toHexString(data[cnt-1])
                        val crcVal2: String = java.lang.Long.toHexString(crc.value)

                        if(crcVal1!=crcVal2)
                        {
                            Timber.tag(logTag).d("Pacote crc invalido")
                            // A CRC mismatch drops the packet without any onError, unlike a bad
                            // length.
                            continue
                        }

                        Timber.tag(logTag).d("Packet received; data:("+baos.toByteArray().size+") "+packet.address.toString()+": "+String(baos.toByteArray(), 0, baos.toByteArray().size-CRC_LENGTH))

                        val hostAddress = packet.address.hostAddress
                        // Decoded text without the CRC; its last colon-separated field must be a
                        // MAC.
                        val msg =  String(baos.toByteArray(), 0, baos.toByteArray().size-CRC_LENGTH)
                        Timber.tag(logTag).d(msg)

                        try {
                            val mac = getMacAddressFromName(msg)

                            // A packet whose text holds no MAC emits nothing.
                            if (mac != null) {
                                // Only the MAC and the sender address are set.
                                var alarmCentral = AlarmCentral(centralMac = mac, ip = hostAddress)
                                if (!e.isDisposed) e.onNext(alarmCentral)
                            }

                        } catch (exJson: JSONException) {
                            if (!e.isDisposed) e.onError(exJson)
                            exJson.printStackTrace()
                        }
                    }
                }

            } catch (ex: IOException) {
                // An IOException from binding, joining or receiving ends the loop, and the stream
                // ends with onError.
                if (!e.isDisposed) e.onError(ex)
                ex.printStackTrace()
            }
        }.doOnSubscribe { d ->
            broadcastDisposable = Completable.create { e ->
                try {
                    // Sleep 1 segundo para aguardar o listener
                    Thread.sleep(1000)

                    // Three identical empty requests 300 ms apart, each sent from its own socket
                    // in sendBroadcast.
                    sendBroadcast(byteArrayOf())
                    Thread.sleep(300)
                    sendBroadcast(byteArrayOf())
                    Thread.sleep(300)
                    sendBroadcast(byteArrayOf())

                    Timber.tag(BuildConfig.TAG_LOG).d("Waiting...")

                    // Tempo de escuta
                    Thread.sleep(10000)

                    // Completing only ends this sender after the 10-second window; the receive
                    // loop above is not stopped by it.
                    if (!e.isDisposed) e.onComplete()
                } catch (ex: InterruptedException) {
                    if (!e.isDisposed) e.onError(ex)
                    ex.printStackTrace()
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.tag(BuildConfig.TAG_LOG).d("Broadcast onComplete")
                }, { throwable ->
                    Timber.tag(BuildConfig.TAG_LOG).e(throwable, "Broadcast onError")
                })
        }
            .subscribeOn(Schedulers.io())
            .doOnDispose {
                // Cancela temporizador
                broadcastDisposable?.dispose()
            }
    }

    private fun getMacAddressFromName(name: String): String? {
        // Text without ':' is checked whole, because split then returns one element; for example,
        // "abc:xyz" checks "xyz" with isMAC.
        val lastPart = name.split(':').last()
        return if (lastPart.isMAC()) lastPart else null
    }

    internal fun sendBroadcast(messageStr: ByteArray) {

        try { //Open a random port to send the package
            // A null MULTICAST_INTERFACE makes InetSocketAddress use the wildcard address, and
            // port 0 lets the system pick a port.
            val socket = DatagramSocket(InetSocketAddress(MULTICAST_INTERFACE, 0))
            socket.broadcast = true
            // Sent to the group address on the request port, while replies arrive on
            // MULTICAST_RESP_PORT.
            val sendPacket = DatagramPacket(messageStr, messageStr.size, Inet4Address.getByName(MULTICAST_GROUP), MULTICAST_REQ_PORT)
            socket.send(sendPacket)
            Timber.tag(BuildConfig.TAG_LOG).d("Broadcast packet sent to: $MULTICAST_GROUP")
            socket.close()
        } catch (e: IOException) {
            // Send failures are only printed, so the caller's timed sequence continues.
            e.printStackTrace()
        }
    }

    private val DISCOVERY_COMMAND = byteArrayOf(0x01.toByte(), 0xC4.toByte(), 0x3A.toByte())

    fun searchDevices(context: Context): Flowable<AlarmCentral> {
        // WifiManager reports the IPv4 address as an Int with the first octet in the low byte, so
        // the mask and host numbers below are byte-swapped to match it.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val myIpAsNumber = wifiManager.connectionInfo.ipAddress
        var mask = 0x00000000
        val netmask = getIpv4Netmask(myIpAsNumber)
        // Builds the mask from the prefix length, high bit first: a prefix of 24 gives 0xFFFFFF00.
        for (i in 0 until netmask)
            mask = mask or (0x80000000.toInt() ushr i)

        // Swapping turns 0xFFFFFF00 into 0x00FFFFFF, matching the Wi-Fi layout, so the AND keeps
        // the first three octets.
        val network = reverseBytes(mask) and myIpAsNumber
        // A prefix of 24 gives 2^8 - 1 = 255, so host numbers 0 through 255 are generated. Each
        // host number is swapped into the top byte, which is the last octet in that layout; host 5
        // becomes 0x05000000 before the OR with the network.
        val maxHosts = Math.pow(2.0, (32 - netmask).toDouble()).toInt() - 1
        // every address of the subnet except this device's own; setting panel.search.hosts (comma-separated)
        // probes those hosts instead
        val ips = System.getProperty("panel.search.hosts")?.split(",")?.map { ByteBuffer.wrap(InetAddress.getByName(it.trim()).address).int }
                ?: (0..maxHosts).toList()
                .map { host -> reverseBytes(host) or network }
                .filter { ip -> ip != myIpAsNumber }

        // parallel(200) on the io scheduler runs up to 200 blocking connect attempts at once.
        // sequential() merges the rails, so results arrive in completion order, not in address
        // order.
        return Flowable.fromIterable(ips)
                .parallel(200)
                .runOn(Schedulers.io())
                .flatMap { ipAsBytes ->
                    // decodifica o ip como string
                    val ip = getIpAsString(ipAsBytes)
                    Timber.tag("AMTSearcher").d("Trying to reach $ip")
                    val socket = Socket()
                    val policy: StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                    // Permits network calls on this worker thread under StrictMode.
                    StrictMode.setThreadPolicy(policy)
                    try {
                        // A 2-second connect timeout on panel.port, default 9009; the same
                        // 2-second limit then applies to reads.
                        socket.connect(InetSocketAddress(ip, Integer.getInteger("panel.port", 9009)), 2000)
                        socket.soTimeout = 2000
                    } catch (e: Exception) {
                        // A failed connect still passes the socket on; the next step drops it
                        // because it is not connected.
                        Timber.tag("AMTSearcher").e("No response from $ip")
                    }

                    Flowable.just(Pair(socket, ip))
                }
                .flatMap { pair ->
                    val socket = pair.first
                    val ip = pair.second
                    try {
                        if (!socket.isConnected) return@flatMap Flowable.empty<AlarmCentral>()
                        val writer = DataOutputStream(socket.getOutputStream())
                        writer.write(DISCOVERY_COMMAND)

                        val reader = DataInputStream(socket.getInputStream())
                        val bytes = ByteArray(9)
                        // A single read of at most 9 bytes; pos is the number of bytes actually
                        // read.
                        val pos = reader.read(bytes)

                        socket.close()

                        // Takes bytes from index 2 up to, but not including, the last byte read,
                        // so a full 9-byte reply gives indices 2..7, six bytes. A reply under 3
                        // bytes, or end of stream (-1), makes copyOfRange throw, and the catch
                        // below then emits nothing.
                        val macAsBytes = bytes.copyOfRange(2, pos - 1)
                        val mac = macAsBytes.toHexString()
                        val alarmCentral = AlarmCentral(centralMac = mac)
                        alarmCentral.ip = ip
                        return@flatMap Flowable.just(alarmCentral)
                    } catch (ex: Exception) {
                        // Any failure after connecting is logged with the remote address and
                        // skipped.
                        Timber.tag("AMTSearcher").e(ex, socket.inetAddress?.hostAddress)
                        return@flatMap Flowable.empty<AlarmCentral>()
                    }
                }
                .sequential()
                .doOnError{ e -> Timber.tag("AMTSearcher").d(e, e.localizedMessage)}
    }

    private fun getIpAsString(ipAsBytes: Int) =
            String.format("%03d.%03d.%03d.%03d",
                    (ipAsBytes shr 24) and 0xff,
                    (ipAsBytes shr 16) and 0xff,
                    (ipAsBytes shr 8) and 0xff,
                    ipAsBytes and 0xff)

    /**
     * Returns the prefix length of the interface that holds deviceIP, or 0 when no interface
     * matches or the lookup throws.
     */
    private fun getIpv4Netmask(deviceIP: Int): Int {
        try {
            val bigInteger = BigInteger.valueOf(deviceIP.toLong())
            // toByteArray is big-endian, so reversing it puts the Wi-Fi Int's low-byte first octet
            // first. An array that is not 4 bytes long makes getByAddress throw
            // UnknownHostException, which leads to 0.
            val byteArray = bigInteger.toByteArray()
            val networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByAddress(byteArray.reversedArray()))
                    ?: return 0
            for (interfaceAddress in networkInterface.interfaceAddresses) {
                // The first address with a prefix of 32 or less wins, so IPv6 entries with longer
                // prefixes, such as 64, are passed over.
                if (interfaceAddress.networkPrefixLength <= 32)
                    return interfaceAddress.networkPrefixLength.toInt()
            }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return 0
    }
}

// Swaps the byte order of an IPv4 address held in an Int
fun reverseBytes(value: Int): Int = Integer.reverseBytes(value)

/**
 * Same result as Integer.reverseBytes, built from shifts: 0x11223344 becomes 0x44332211. The
 * JvmName keeps its JVM name apart from the top-level reverseBytes.
 */
@JvmName("reverseBytesOf")
fun Int.reverseBytes() =
    (shl(24)) or (ushr(24)) or (and(0xFF00).shl(8)) or (shr(8).and(0xFF00))
