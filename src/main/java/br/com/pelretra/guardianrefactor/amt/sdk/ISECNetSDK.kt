/*
 * Connects to a first-generation panel and runs its commands over one socket. Unless
 * isAuthenticatedWithServer is already set, connect first runs a server handshake: it gets a key
 * byte, sends the connection command and checks the reply. It then calls getStatus with the user
 * password. getStatus learns the panel model from a first partial status and picks the status
 * command from it. The model is kept and also sets the sector and user counts for name reads.
 * Commands go through processCommand and are judged by ISECNetProtocol.isCommandResponseSuccess,
 * and lastStatus supplies the bypass map.
 */
package br.com.pelretra.guardianrefactor.amt.sdk

import br.com.pelretra.guardianrefactor.amt.models.AlarmConnectionModel
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.amt.sdk.enums.ISECNetServerResponse
import br.com.pelretra.guardianrefactor.amt.sdk.helpers.ISECNetParserHelper
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmDeviceInfo
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.protocol.ISECNetProtocol
import br.com.pelretra.guardianrefactor.amt.sdk.protocol.ISECNetServerProtocol
import br.com.pelretra.guardianrefactor.amt.sdk.response.AlarmError
import br.com.pelretra.guardianrefactor.amt.sdk.response.Result

/**
 * Talks to the first-generation panels (ISECNet) with the protocol classes of this package. It
 * reaches the panel through the relay server by MAC, or through the panel's IP receiver, then
 * sends ISECNet commands with the user password. Settings: panel.host and panel.port (the relay).
 */
class ISECNetSDK : AlarmSDK() {
    companion object {
        private const val DEFAULT_SERVER_HOST = "amt.vendor.example"
        private const val TIMEOUT = 8000
        private const val NAMES_PAGE_SIZE = 129

        /**
         * Read on every access, so a changed system property takes effect without a new instance.
         */
        val serverHost: String get() = System.getProperty("panel.host") ?: DEFAULT_SERVER_HOST
        /**
         * A missing or non-numeric panel.port falls back to the model's default port.
         */
        val serverPort: Int
            get() = System.getProperty("panel.port")?.toIntOrNull() ?: AlarmDeviceModel.DEFAULT_SERVER_PORT
    }

    /**
     * Set on each connect; it chooses the address and feeds the firmware check.
     */
    private var isIpReceiver = false
    /**
     * Once known, the model is kept. connect takes alarmModel only when no model is set, and
     * getStatus probes only while the model is still null.
     */
    private var model: AlarmModel? = null

    override fun connect(
        connectionModel: AlarmConnectionModel,
        alarmModel: AlarmModel?,
        forceEletricfier: Boolean
    ): Result<AlarmDeviceInfo, AlarmError> {
        isIpReceiver = connectionModel.connections.isIpReceiverEnabled
        model = model ?: alarmModel
        // The handshake runs only once. Later connects with the flag set go straight to getStatus
        // on the open socket.
        if (!isAuthenticatedWithServer.get()) {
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

            val byteResponse = when (val result = processCommand(ISECNetServerProtocol.assembleGetByteCommand(isIpReceiver))) {
                is Result.Failure -> return result
                is Result.Success -> result.value
            }
            // The third byte of the reply is the key for the connection command; a shorter reply
            // gives 0.
            val key = byteResponse.getOrNull(2) ?: 0

            val connectionCommand = ISECNetServerProtocol.assembleConnectionCommand(
                connectionModel, key, ISECNetServerProtocol.ConnectionType.ETHERNET
            )
            val connectionResponse = when (val result = processCommand(connectionCommand)) {
                is Result.Failure -> return result
                is Result.Success -> result.value
            }
            val serverResponse = ISECNetServerProtocol.parseServerResponse(connectionResponse, isIpReceiver)
            // Any error other than NO_ERROR closes the socket and is returned as a
            // ConnectionError.
            if (serverResponse.error != AlarmError.ConnectionErrorType.NO_ERROR) {
                closeSocket()
                return Result.Failure(AlarmError.ConnectionError(serverResponse.error))
            }
            if (!isIpReceiver) {
                // The GPRS firmware version is read only on the relay path; with an IP receiver it
                // keeps its earlier value.
                gprsCPUVersion = ISECNetServerProtocol.parseGPRSFirmwareVersion(connectionResponse)
            }
            isAuthenticatedWithServer.set(true)
        }

        // A failed status closes the socket and returns the failure unchanged.
        return when (val status = getStatus(connectionModel.password)) {
            is Result.Failure -> {
                closeSocket()
                status
            }

            is Result.Success -> {
                isAuthenticatedWithCentral.set(true)
                // Null when the model is unknown; otherwise the model judges the CPU and GPRS
                // versions together with the receiver flag.
                status.value.isFirmwareSupported = status.value.model?.isFirmwareSupported(
                    status.value.cpuFirmwareVersion, gprsCPUVersion, isIpReceiver
                )
                status
            }
        }
    }

    /**
     * Only closes the socket. No frame is sent and the result is always success.
     */
    override fun disconnect(forceDisconnection: Boolean): Result<Boolean, AlarmError> {
        closeSocket()
        return Result.Success(true)
    }

    override fun getStatus(userPassword: String): Result<AlarmDeviceInfo, AlarmError> {
        // The model byte sits at the same place in every partial status, so a first partial
        // status tells which status command this panel answers.
        if (model == null) {
            val probe = when (val result = processCommand(ISECNetProtocol.assembleGetPartialStatusCommand(userPassword))) {
                is Result.Failure -> return result
                is Result.Success -> result.value
            }
            // A probe shorter than a partial status cannot hold the model byte, so the reply's own
            // error is returned through commandFailure.
            if (probe.size < ISECNetParserHelper.PARTIAL_STATUS_LENGHT) return commandFailure(probe)
            model = AlarmModel.from(probe[20])
        }
        val response = when (val result = processCommand(statusCommand(model, userPassword))) {
            is Result.Failure -> return result
            is Result.Success -> result.value
        }
        // A reply of the wrong length for the chosen command fails through commandFailure.
        val status = parseStatus(response, model) ?: return commandFailure(response)
        isFirstStatus = false
        lastStatus = status
        return Result.Success(status)
    }

    /**
     * AMT_4010 takes precedence over the useCompleteInfoStatus flag, and a null model gets the
     * partial status. statusCommand and parseStatus both call this, so they always agree on the
     * kind.
     */
    private fun statusCommandKind(model: AlarmModel?) = when {
        model == AlarmModel.AMT_4010 -> ISECNetProtocol.Commands.GET_COMPLETE_STATUS
        model?.useCompleteInfoStatus == true -> ISECNetProtocol.Commands.GET_COMPLETE_INFO
        else -> ISECNetProtocol.Commands.GET_PARTIAL_STATUS
    }

    private fun statusCommand(model: AlarmModel?, userPassword: String) = when (statusCommandKind(model)) {
        ISECNetProtocol.Commands.GET_COMPLETE_STATUS -> ISECNetProtocol.assembleGetCompleteStatusCommand(userPassword)
        ISECNetProtocol.Commands.GET_COMPLETE_INFO -> ISECNetProtocol.assembleGetCompleteInfoCommand(userPassword)
        else -> ISECNetProtocol.assembleGetPartialStatusCommand(userPassword)
    }

    /**
     * The complete status must match its length exactly, while complete info and partial status
     * only need at least their length.
     */
    private fun parseStatus(response: IntArray, model: AlarmModel?): AlarmDeviceInfo? = when (statusCommandKind(model)) {
        ISECNetProtocol.Commands.GET_COMPLETE_STATUS ->
            if (response.size == ISECNetParserHelper.COMPLETE_STATUS_LENGHT) ISECNetParserHelper.parseCompleteStatusResponse(response) else null
        ISECNetProtocol.Commands.GET_COMPLETE_INFO ->
            if (response.size >= ISECNetParserHelper.COMPLETE_INFO_LENGHT) ISECNetParserHelper.parseCompleteInfoResponse(response) else null
        else ->
            if (response.size >= ISECNetParserHelper.PARTIAL_STATUS_LENGHT) ISECNetParserHelper.parsePartialStatusResponse(response) else null
    }

    /**
     * Returns the error isCommandResponseSuccess finds in the reply. A reply that looks successful
     * but could not be parsed becomes UNKNOWN_ERROR.
     */
    private fun <T> commandFailure(response: IntArray): Result<T, AlarmError> =
        when (val result = ISECNetProtocol.isCommandResponseSuccess(response)) {
            is Result.Failure -> result
            is Result.Success -> Result.Failure(AlarmError.CommandError(AlarmError.CommandErrorType.UNKNOWN_ERROR))
        }

    /**
     * Transport failures pass through unchanged; otherwise the reply alone decides success.
     */
    private fun sendCommand(command: IntArray): Result<Boolean, AlarmError> =
        when (val result = processCommand(command)) {
            is Result.Failure -> result
            is Result.Success -> ISECNetProtocol.isCommandResponseSuccess(result.value)
        }

    override fun activateCentral(userPassword: String, desiredPartition: Int?): Result<Boolean, AlarmError> =
        sendCommand(ISECNetProtocol.assembleActivateCentralCommand(userPassword, desiredPartition))

    /**
     * Sends the same frame as a full arm, with isStay set.
     */
    override fun activatePartiallyCentral(userPassword: String, desiredPartition: Int?): Result<Boolean, AlarmError> =
        sendCommand(ISECNetProtocol.assembleActivateCentralCommand(userPassword, desiredPartition, isStay = true))

    override fun deactivateCentral(userPassword: String, desiredPartition: Int?): Result<Boolean, AlarmError> =
        sendCommand(ISECNetProtocol.assembleDeactivateCentralCommand(userPassword, desiredPartition))

    override fun activatePanic(userPassword: String, isAudible: Boolean): Result<Boolean, AlarmError> =
        sendCommand(
            ISECNetProtocol.assembleActivatePanicCentralCommand(
                userPassword,
                if (isAudible) ISECNetProtocol.PanicType.AUDIBLE else ISECNetProtocol.PanicType.SILENT
            )
        )

    /**
     * The ISECNet bypass command carries the whole bypass map, so the zones already bypassed in
     * the last status are kept and the given ones added (or removed).
     */
    override fun bypassSectors(
        userPassword: String,
        sectorsToBypass: List<Int>,
        isActivation: Boolean
    ): Result<Boolean, AlarmError> {
        // Starts from the sectors marked bypassed in the last status. With no status yet the set
        // is empty, so only the given sectors are sent.
        val bypassed = lastStatus?.sectors.orEmpty().filterNotNull().filter { it.isBypassed }.map { it.index }.toMutableSet()
        if (isActivation) bypassed.addAll(sectorsToBypass) else bypassed.removeAll(sectorsToBypass.toSet())
        // Builds one flag per zone by position and drops indices at or beyond the zone count. With
        // 8 zones, a bypassed set {1, 3} and activation of 5, zones 1, 3 and 5 are true.
        val zones = List(ISECNetParserHelper.getNumberOfSectors(model)) { it in bypassed }
        return sendCommand(ISECNetProtocol.assembleBypassCommand(userPassword, zones))
    }

    override fun sirenOff(userPassword: String): Result<Boolean, AlarmError> =
        sendCommand(ISECNetProtocol.assembleTurnOffSirenCentralCommand(userPassword))

    /**
     * Reads pages in order, with page p starting at address + p * 128. Any transport or EEPROM
     * read failure ends the loop and returns that failure, dropping the names already read.
     */
    private fun readNames(address: Int, pages: Int, userPassword: String, parse: (IntArray, Int) -> List<String>): Result<List<String>, AlarmError> {
        val names = mutableListOf<String>()
        for (page in 0 until pages) {
            val command = ISECNetProtocol.assembleGetEEPROMBytes((address + page * 128).toShort(), NAMES_PAGE_SIZE, userPassword)
            val response = when (val result = processCommand(command)) {
                is Result.Failure -> return result
                is Result.Success -> result.value
            }
            when (val check = ISECNetProtocol.isEEPROMReadSuccess(response)) {
                is Result.Failure -> return check
                is Result.Success -> Unit
            }
            names.addAll(parse(response, page))
        }
        return Result.Success(names)
    }

    override fun getSectorsName(userPassword: String): Result<List<String>, AlarmError> {
        val count = ISECNetParserHelper.getNumberOfSectors(model)
        // Eight names fit in a page, so 16 sectors give (16 + 7) / 8 = 2 pages, read at 0x800 and
        // 0x880.
        return readNames(0x800, (count + 7) / 8, userPassword) { bytes, _ -> ISECNetParserHelper.parseSectorsNames(bytes) }
    }

    /**
     * Returns an empty list without asking the panel.
     */
    override fun getPgmsName(userPassword: String): Result<List<String>, AlarmError> = Result.Success(emptyList())

    override fun getUsersName(
        userPassword: String,
        defaultNamePrefix: String,
        isIpReceiver: Boolean
    ): Result<List<String>, AlarmError> {
        // With no model yet, 64 users are assumed, which gives 8 pages from 0xC00 to 0xF80.
        val count = model?.let { ISECNetParserHelper.getNumberOfUsers(it) } ?: 64
        return readNames(0xC00, (count + 7) / 8, userPassword) { bytes, page ->
            ISECNetParserHelper.parseUsersName(bytes, page, defaultNamePrefix)
        }
    }

    override fun pgmStatusCommand(userPassword: String, index: Int, status: Boolean): Result<Boolean, AlarmError> {
        // Index 0 maps to OUTPUT_1. An index with no matching output fails with INVALID_COMMAND
        // before anything is sent.
        val output = ISECNetProtocol.PgmOutput.fromInt(ISECNetProtocol.PgmOutput.OUTPUT_1.value + index)
            ?: return Result.Failure(AlarmError.CommandError(AlarmError.CommandErrorType.INVALID_COMMAND))
        val subcommand = if (status) ISECNetProtocol.PgmSubcommand.PGM_ON else ISECNetProtocol.PgmSubcommand.PGM_OFF
        return sendCommand(ISECNetProtocol.assemblePGMControlPacket(subcommand, output, userPassword))
    }

    /**
     * Unsupported here, as in the two methods below: it answers INVALID_MODEL without contacting
     * the panel.
     */
    override fun activateEletricfier(): Result<Boolean, AlarmError> =
        Result.Failure(AlarmError.CommandError(AlarmError.CommandErrorType.INVALID_MODEL))

    override fun deactivateEletricfier(): Result<Boolean, AlarmError> =
        Result.Failure(AlarmError.CommandError(AlarmError.CommandErrorType.INVALID_MODEL))

    override fun getSensorPicture(eventIndex: Int, pictureIndex: Int): Result<MutableList<Byte>, AlarmError> =
        Result.Failure(AlarmError.CommandError(AlarmError.CommandErrorType.INVALID_MODEL))
}
