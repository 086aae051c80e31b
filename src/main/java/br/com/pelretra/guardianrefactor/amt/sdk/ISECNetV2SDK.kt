/*
 * Connects to second-generation panels and the energizer through a four-step handshake. First a
 * server connection gives a sequence number. Then an app connection names the panel by MAC and
 * gives the source id, the password is authorised, and the connection mode is queried. The
 * handshake is skipped while isAuthenticatedWithCentral is set. After it, every frame carries
 * sourceId, and replies go through request, which checks both the transport and the reply's
 * command result. getStatus updates model and the energizer flag from each status and loads the
 * user's permissions into sdkUtil when it is null. isEletricfier then picks the frames and parsers
 * in most of the later methods.
 */
package br.com.pelretra.guardianrefactor.amt.sdk

import br.com.pelretra.guardianrefactor.amt.models.AlarmConnectionModel
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetV2AppConnectionResponse
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetV2AuthResponse
import br.com.pelretra.guardianrefactor.amt.sdk.helpers.ISECNetV2ParseHelper
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmDeviceInfo
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPgm
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmSDKUtil
import br.com.pelretra.guardianrefactor.amt.sdk.protocol.ISECNetV2Protocol
import br.com.pelretra.guardianrefactor.amt.sdk.protocol.ISECNetV2ServerProtocol
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError
import br.com.pelretra.guardianrefactor.amt.sdk.response.Result

/**
 * Talks to the AMT 8000 family and the ELC 6012 NET energizer (ISECNet V2) with the protocol
 * classes of this package. It connects to the relay (or the panel's IP receiver), binds to the
 * panel by name, authorises with the user password and then sends V2 frames with the source id the
 * panel gave. Settings: panel.relay.host and panel.relay.port, falling back to panel.host and
 * panel.port.
 */
class ISECNetV2SDK : AlarmSDK() {
    companion object {
        private const val DEFAULT_SERVER_HOST = "alarm-cloud.example"
        private const val TIMEOUT = 8000
        private const val USERS_PER_REQUEST = 30

        /**
         * The relay-specific property wins over the shared panel.host, and both are read again on
         * each access.
         */
        val serverHost: String
            get() = System.getProperty("panel.relay.host") ?: System.getProperty("panel.host") ?: DEFAULT_SERVER_HOST
        /**
         * A set panel.relay.port hides panel.port even when it is not numeric; in that case
         * ISECNetSDK.serverPort, which reads panel.port itself, decides.
         */
        val serverPort: Int
            get() = (System.getProperty("panel.relay.port") ?: System.getProperty("panel.port"))?.toIntOrNull()
                ?: ISECNetSDK.serverPort
    }

    /**
     * Empty until the app connection answers, and cleared again on disconnect.
     */
    private var sourceId: List<Int> = ISECNetV2Protocol.EMPTY_SOURCE_ID
    /**
     * Overwritten from every status reply.
     */
    private var model: AlarmModel? = null

    override fun connect(
        connectionModel: AlarmConnectionModel,
        alarmModel: AlarmModel?,
        forceEletricfier: Boolean
    ): Result<AlarmDeviceInfo, AlarmError> {
        // getStatus can also turn this flag on later, once a status names an energizer model.
        isEletricfier = forceEletricfier || alarmModel?.isEletricfier() == true
        val isIpReceiver = connectionModel.connections.isIpReceiverEnabled
        // With the flag set, the socket and source id from the earlier handshake are reused and
        // only the status is read.
        if (!isAuthenticatedWithCentral.get()) {
            val (address, port) = if (isIpReceiver) {
                // A non-numeric receiver port falls back to serverPort.
                connectionModel.ipReceiverAddress to (connectionModel.ipReceiverPort.toIntOrNull() ?: serverPort)
            } else {
                serverHost to serverPort
            }
            when (val socket = initSocket(address, port, TIMEOUT)) {
                is Result.Failure -> return socket
                is Result.Success -> Unit
            }

            val byteResponse = when (val result = processCommand(ISECNetV2ServerProtocol.assembleServerConnectionCmd(isIpReceiver))) {
                is Result.Failure -> return result
                is Result.Success -> result.value
            }
            // A reply with no sequence number closes the socket and fails as NOT_CONNECTED.
            val sequenceNumber = ISECNetV2ServerProtocol.parseByteResponse(byteResponse, isIpReceiver)
                ?: return failConnection(AlarmError.ConnectionErrorType.NOT_CONNECTED)
            // Set before the app connection, so the server flag stays set even if a later step
            // fails.
            isAuthenticatedWithServer.set(true)

            val appConnectionCommand = ISECNetV2ServerProtocol.assembleAppConnectionCmd(
                connectionModel, "AMT8000-${connectionModel.mac}", sequenceNumber
            )
            val appResponse = when (val result = processCommand(appConnectionCommand)) {
                is Result.Failure -> return result
                is Result.Success -> result.value
            }
            val appConnection = ISECNetV2ServerProtocol.parseAppConnectionResponse(appResponse, isIpReceiver)
            if (appConnection != ISECNetV2AppConnectionResponse.SUCCESS) {
                return failConnection(appConnection.error)
            }
            // Every later frame carries this id, starting with the auth command.
            sourceId = ISECNetV2ServerProtocol.parseSourceID(appResponse)

            val authResponse = when (val result = processCommand(ISECNetV2ServerProtocol.assembleAuthCmd(connectionModel.password, sourceId))) {
                is Result.Failure -> return result
                is Result.Success -> result.value
            }
            val auth = ISECNetV2ServerProtocol.parseAuthResponse(authResponse)
            if (auth != ISECNetV2AuthResponse.ACCEPTED) {
                // An unreadable auth reply counts as UNKNOWN_ERROR.
                return failConnection(auth?.error ?: AlarmError.ConnectionErrorType.UNKNOWN_ERROR)
            }
            isAuthenticatedWithCentral.set(true)

            when (val result = processCommand(ISECNetV2ServerProtocol.assembleConnectionModeCmd(sourceId))) {
                is Result.Failure -> return result
                is Result.Success -> gprsCPUVersion = ISECNetV2ServerProtocol.parseConnectionModeResponse(result.value).name
            }
            // Makes the first status after a fresh handshake reach the energizer parser as a first
            // status.
            isFirstStatus = true
        }

        // A failed status is returned without closing the socket.
        val status = when (val result = getStatus(connectionModel.password)) {
            is Result.Failure -> return result
            is Result.Success -> result.value
        }
        // The MAC is the reply minus its first 8 entries and its last one, written as two-digit
        // upper-case hex. A 15-entry reply gives 6 bytes, or 12 characters, and an empty result
        // gives null.
        when (val result = processCommand(ISECNetV2ServerProtocol.assembleGetMacAddress(sourceId))) {
            is Result.Failure -> return result
            is Result.Success -> status.mac = result.value
                .copyOfRange(8, maxOf(8, result.value.size - 1))
                .joinToString("") { "%02X".format(it) }
                .ifEmpty { null }
        }
        // Firmware is always reported as supported on this path.
        status.isFirmwareSupported = true
        return Result.Success(status)
    }

    /**
     * Closes the socket before reporting any handshake failure.
     */
    private fun failConnection(reason: AlarmError.ConnectionErrorType): Result<AlarmDeviceInfo, AlarmError> {
        closeSocket()
        return Result.Failure(AlarmError.ConnectionError(reason))
    }

    override fun disconnect(forceDisconnection: Boolean): Result<Boolean, AlarmError> {
        if (isAuthenticatedWithCentral.get()) {
            // The disconnect frame's result is ignored, and the socket is closed either way.
            processCommand(ISECNetV2ServerProtocol.assembleDisconnectCmd(sourceId))
        }
        closeSocket()
        sourceId = ISECNetV2Protocol.EMPTY_SOURCE_ID
        return Result.Success(true)
    }

    /**
     * A transport failure passes through. Otherwise isCommandResponseSuccess checks the reply,
     * against expected when one is given, and the raw reply is returned on success.
     */
    private fun request(command: IntArray, expected: ISECNetV2Protocol.Command? = null): Result<IntArray, AlarmError> =
        when (val result = processCommand(command)) {
            is Result.Failure -> result
            is Result.Success -> when (val check = ISECNetV2Protocol.isCommandResponseSuccess(result.value, expected)) {
                is Result.Failure -> check
                is Result.Success -> result
            }
        }

    /**
     * Keeps only success or failure and drops the reply.
     */
    private fun send(command: IntArray): Result<Boolean, AlarmError> =
        when (val result = request(command)) {
            is Result.Failure -> result
            is Result.Success -> Result.Success(true)
        }

    /**
     * The permissions (zones, partitions, stay zones and PGMs of this user) are read once per
     * session, on the first status.
     */
    private fun loadPermissions(statusBytes: IntArray): Result<AlarmSDKUtil, AlarmError> {
        // The energizer's permissions come from the status bytes alone, with no extra requests.
        if (isEletricfier) return Result.Success(ISECNetV2ParseHelper.parseEletricfierUserPermissions(statusBytes))
        // Partitions, stay zones and PGMs are requested in that order. The first failure is
        // returned, and nothing is cached.
        val partitions = when (val r = request(ISECNetV2Protocol.assembleGetPartitionSectors(sourceId))) {
            is Result.Failure -> return r
            is Result.Success -> r.value
        }
        val stay = when (val r = request(ISECNetV2Protocol.assembleGetSectorsWithStay(sourceId))) {
            is Result.Failure -> return r
            is Result.Success -> r.value
        }
        val pgms = when (val r = request(ISECNetV2Protocol.assembleGetAlarmPgm(sourceId))) {
            is Result.Failure -> return r
            is Result.Success -> ISECNetV2ParseHelper.parseAlarmPgm(r.value).filterNotNull()
        }
        return Result.Success(ISECNetV2ParseHelper.parseUserPermissions(statusBytes, partitions, stay, pgms))
    }

    override fun getStatus(userPassword: String): Result<AlarmDeviceInfo, AlarmError> {
        val response = when (val result = request(ISECNetV2Protocol.assembleGetStatusCommand(sourceId))) {
            is Result.Failure -> return result
            is Result.Success -> result.value
        }
        // A shorter reply cannot hold the model byte or the fields parsed below.
        if (response.size < ISECNetV2ParseHelper.STATUS_RESPONSE_MIN_LENGHT) {
            return Result.Failure(AlarmError.CommandError(AlarmError.CommandErrorType.INVALID_PACKAGE))
        }
        model = AlarmModel.from(response[8])
        // This line only ever raises the flag; it never clears it.
        if (model?.isEletricfier() == true) isEletricfier = true
        // Permissions are loaded while sdkUtil is null and reused after that. A failed load
        // returns before any status is parsed.
        val util = sdkUtil ?: when (val result = loadPermissions(response)) {
            is Result.Failure -> return result
            is Result.Success -> result.value.also { sdkUtil = it }
        }
        val status = if (isEletricfier) {
            // Only the energizer parser takes isFirstStatus, which is cleared right after.
            ISECNetV2ParseHelper.parseEletricfierStatusResponse(response, util, isFirstStatus)
        } else {
            ISECNetV2ParseHelper.parseStatusResponse(response, util)
        }
        isFirstStatus = false
        lastStatus = status
        return Result.Success(status)
    }

    /**
     * index is the partition, or output 1 for the energizer calls below; null is passed through
     * unchanged.
     */
    private fun arm(operation: ISECNetV2Protocol.AlarmOperation, index: Int?): Result<Boolean, AlarmError> =
        send(ISECNetV2Protocol.assembleSystemArmCentralCommand(sourceId, operation, index))

    /**
     * userPassword is unused here and in the other V2 commands; the frame carries only sourceId
     * and the operation.
     */
    override fun activateCentral(userPassword: String, desiredPartition: Int?) =
        arm(ISECNetV2Protocol.AlarmOperation.SYSTEM_ARM, desiredPartition)

    override fun activatePartiallyCentral(userPassword: String, desiredPartition: Int?) =
        arm(ISECNetV2Protocol.AlarmOperation.ARM_STAY, desiredPartition)

    override fun deactivateCentral(userPassword: String, desiredPartition: Int?) =
        arm(ISECNetV2Protocol.AlarmOperation.SYSTEM_DISARM, desiredPartition)

    override fun activatePanic(userPassword: String, isAudible: Boolean): Result<Boolean, AlarmError> =
        send(
            ISECNetV2Protocol.assemblePanicCommand(
                sourceId,
                if (isAudible) ISECNetV2Protocol.PanicType.AUDIBLE else ISECNetV2Protocol.PanicType.SILENT
            )
        )

    /**
     * Unlike the first-generation map, only the listed sectors and the direction are sent, and the
     * energizer uses its own frame.
     */
    override fun bypassSectors(
        userPassword: String,
        sectorsToBypass: List<Int>,
        isActivation: Boolean
    ): Result<Boolean, AlarmError> = send(
        if (isEletricfier) {
            ISECNetV2Protocol.assembleEletricfierBypassCommand(sourceId, sectorsToBypass, isActivation)
        } else {
            ISECNetV2Protocol.assembleBypassCommand(sourceId, sectorsToBypass, isActivation)
        }
    )

    override fun sirenOff(userPassword: String): Result<Boolean, AlarmError> =
        send(ISECNetV2Protocol.assembleSirenOffCommand(sourceId))

    /**
     * The energizer's names come from one name request. Otherwise every zone index up to the
     * model's maximum is requested in a single frame.
     */
    override fun getSectorsName(userPassword: String): Result<List<String>, AlarmError> {
        if (isEletricfier) {
            return when (val r = request(ISECNetV2Protocol.assembleEletricfierGetNamesCommand(sourceId, ISECNetV2Protocol.EletricfierNameType.SECTOR))) {
                is Result.Failure -> r
                is Result.Success -> Result.Success(ISECNetV2ParseHelper.parseEletricfierSectorsNames(r.value))
            }
        }
        // Without a model yet, the AMT_8000 limits are used.
        val model = model ?: AlarmModel.AMT_8000
        val zones = (0 until model.getSectorMaxCount()).toList()
        return when (val r = request(ISECNetV2Protocol.assembleGetSectorsNameCommand(sourceId, zones))) {
            is Result.Failure -> r
            is Result.Success -> Result.Success(ISECNetV2ParseHelper.parseSectorsNames(r.value, model))
        }
    }

    override fun getPgmsName(userPassword: String): Result<List<String>, AlarmError> {
        // Requests a name for every PGM index up to the model's maximum, defaulting to AMT_8000.
        val pgms = (0 until (model ?: AlarmModel.AMT_8000).getPgmMaxCount()).toList()
        return when (val r = request(ISECNetV2Protocol.assembleGetPgmsNameCommand(sourceId, pgms))) {
            is Result.Failure -> r
            is Result.Success -> Result.Success(ISECNetV2ParseHelper.parsePgmsNames(r.value))
        }
    }

    override fun getUsersName(
        userPassword: String,
        defaultNamePrefix: String,
        isIpReceiver: Boolean
    ): Result<List<String>, AlarmError> {
        if (isEletricfier) {
            return when (val r = request(ISECNetV2Protocol.assembleEletricfierGetNamesCommand(sourceId, ISECNetV2Protocol.EletricfierNameType.USER))) {
                is Result.Failure -> r
                is Result.Success -> Result.Success(ISECNetV2ParseHelper.parseEletricfierUsersNames(r.value, defaultNamePrefix))
            }
        }
        val model = model ?: AlarmModel.AMT_8000
        // Users 0 to 97 are requested in chunks of USERS_PER_REQUEST: 30, 30, 30 and 8, so four
        // requests in order. Any failure drops the names gathered so far.
        val names = mutableListOf<String>()
        (0 until 98).chunked(USERS_PER_REQUEST).forEach { users ->
            when (val r = request(ISECNetV2Protocol.assembleGetUsersNameCommand(sourceId, users))) {
                is Result.Failure -> return r
                is Result.Success -> names.addAll(ISECNetV2ParseHelper.parseUsersName(r.value, model, defaultNamePrefix))
            }
        }
        return Result.Success(names)
    }

    /**
     * The PGM index goes into the frame unchanged.
     */
    override fun pgmStatusCommand(userPassword: String, index: Int, status: Boolean): Result<Boolean, AlarmError> =
        send(ISECNetV2Protocol.assemblePGMControlPacket(sourceId, index, status))

    /**
     * The energizer's fence is its second arming output.
     */
    override fun activateEletricfier(): Result<Boolean, AlarmError> =
        arm(ISECNetV2Protocol.AlarmOperation.SYSTEM_ARM, 1)

    /**
     * Disarms the same output 1 that activateEletricfier arms.
     */
    override fun deactivateEletricfier(): Result<Boolean, AlarmError> =
        arm(ISECNetV2Protocol.AlarmOperation.SYSTEM_DISARM, 1)

    /**
     * Asks the fragments one by one (they are numbered from 1) until the count the panel gives.
     */
    override fun getSensorPicture(eventIndex: Int, pictureIndex: Int): Result<MutableList<Byte>, AlarmError> {
        // A failed fragment discards the bytes gathered so far.
        val picture = mutableListOf<Byte>()
        var fragment = ISECNetV2Protocol.DEFAULT_FRAGMENT_INDEX
        do {
            val command = ISECNetV2Protocol.assembleRequestSensorPictureCommand(sourceId, eventIndex, fragment, pictureIndex)
            val response = when (val r = request(command)) {
                is Result.Failure -> return r
                is Result.Success -> r.value
            }
            picture.addAll(ISECNetV2ParseHelper.parsePicturePayload(response))
            // The count is read from each reply, so the latest reply decides when to stop, and at
            // least one fragment is always requested.
            val count = ISECNetV2ParseHelper.parseNumOfFragments(response)
            // With the first fragment at 1 and a count of 3, fragments 1, 2 and 3 are requested
            // and the loop ends when fragment reaches 4.
            fragment++
        } while (fragment <= count)
        return Result.Success(picture)
    }
}
