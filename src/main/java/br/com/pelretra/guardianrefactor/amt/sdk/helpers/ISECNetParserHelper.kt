/*
 * Turns raw integer frames from an alarm panel into `AlarmDeviceInfo` snapshots, user permission
 * sets (`AlarmSDKUtil`) and name lists. Each status parser reads the model code first, because the
 * model decides the byte offsets, the sector and partition counts and the PGM layout. It then
 * picks the given permissions or builds defaults, parses sectors, builds partitions that hold
 * those sector objects, and derives the overall state and problem list. The permission parsers
 * build the `AlarmSDKUtil` values that callers pass back into the status parsers. Offsets are read
 * directly, so a frame shorter than its layout throws.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.helpers

import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import br.com.pelretra.guardianrefactor.amt.models.AuxiliaryOutputOverloadProblem
import br.com.pelretra.guardianrefactor.amt.models.BatteryShortCircuitProblem
import br.com.pelretra.guardianrefactor.amt.models.CommunicationSensorProblem
import br.com.pelretra.guardianrefactor.amt.models.EventCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.InvertedOrMissingBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.LowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.LowBatterySensorProblem
import br.com.pelretra.guardianrefactor.amt.models.NoPowerGridProblem
import br.com.pelretra.guardianrefactor.amt.models.PgmExpanderProblem
import br.com.pelretra.guardianrefactor.amt.models.ReceiverProblem
import br.com.pelretra.guardianrefactor.amt.models.SectorExpanderProblem
import br.com.pelretra.guardianrefactor.amt.models.SectorShortCircuitProblem
import br.com.pelretra.guardianrefactor.amt.models.SectorTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenWireCutProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenWireShortCircuitProblem
import br.com.pelretra.guardianrefactor.amt.models.TelephoneLineCutProblem
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.parseAlarmChars
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.parseToBooleanList
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.removeUnknownCharsWithLowerCase
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmDeviceInfo
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPartition
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPartitions
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPgm
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmSDKUtil
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmSector
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.sdk.models.PartialMode
import java.text.SimpleDateFormat

object ISECNetParserHelper {

    /**
     * Frame lengths, in array entries, for the partial status, complete status and complete info
     * layouts.
     */
    const val PARTIAL_STATUS_LENGHT = 46
    const val COMPLETE_STATUS_LENGHT = 57
    const val COMPLETE_INFO_LENGHT = 96

    /**
     * Parses the complete status layout: model at 26, firmware at 27, time at 32..36, output state
     * at 47 and PGM expander bytes at 54..55. Problems are read from that layout's offsets, with
     * low-battery sensor indices shifted by 16.
     */
    fun parseCompleteStatusResponse(
        bytes: IntArray,
        sdkUtil: AlarmSDKUtil? = null,
    ): AlarmDeviceInfo {
        // Everything below branches on this model, so it must be parsed first; `AlarmModel.from`
        // may give null, and the helpers then fall back to their default branches.
        val centralModel = parseCentralModel(bytes[26])
        val firmware = parseFirmwareVersion(bytes[27])
        // Five entries in the order hour, minute, day, month, year, as `parseTime` destructures
        // them.
        val date = parseTime(bytes.copyOfRange(32, 37))
        // Only the `AMT_4010` branch of `parsePgms` reads the expander bytes; it adds PGMs from
        // index 3 onward.
        val outputStatesPgms = parsePgms(
            outputStateByte = intArrayOf(bytes[47]),
            model = centralModel,
            pgmsExtenderBytes = bytes.copyOfRange(54, 56),
        )
        // Stay support applies only to an `AMT_4010` whose firmware passes its model check; a null
        // firmware is passed as an empty string.
        val is4010stayIsSupported = centralModel == AlarmModel.AMT_4010 &&
            centralModel.check4010StayIsSupported(firmware ?: "")
        // With no caller permissions, the defaults allow every sector and partition and set
        // `isDefaultPermission`, which makes `parseStayMode` report no sector as stay-enabled.
        val sdkUtils = sdkUtil ?: getDefaultUserPermissions(centralModel)
        // Sectors are built before partitions because each partition keeps references to these
        // sector objects, looked up by index.
        val sectors = parseAlarmSectors(bytes, centralModel, sdkUtils, is4010stayIsSupported)
        val partitions = parseAlarmPartitions(
            partitionBytes = getPartitionBytes(bytes, centralModel),
            outputStateByte = bytes[47],
            model = centralModel,
            sectors = sectors,
            permissions = sdkUtils,
            is4010WithStay = is4010stayIsSupported,
        )
        // With partitions enabled, the overall state comes only from partitions 1..n; index 0 is
        // the whole-panel entry. Without partitions, only index 0 is filled, so its state is used.
        val state = when {
            partitions.isEnabled -> {
                if (is4010stayIsSupported) {
                    parse4010PartitionGeneralState(partitions.partitionsList)
                } else {
                    parsePartitionGeneralState(
                        partitions.partitionsList,
                    )
                }
            }

            else -> partitions.partitionsList[0]?.state ?: AlarmState.NOT_AUTHORIZED
        }
        // Every partition gets the same siren flag as `isInAlarm`, so index 0 is enough; a missing
        // entry counts as not in alarm.
        val isInAlarm = partitions.partitionsList[0]?.isInAlarm ?: false
        val partialMode = getPartialMode(centralModel, is4010stayIsSupported)
        val problems = getAlarmProblems(true, bytes, centralModel, 16)

        return AlarmDeviceInfo(
            model = centralModel,
            cpuFirmwareVersion = firmware,
            time = date,
            sectors = sectors,
            partitions = partitions,
            pgms = outputStatesPgms,
            generalState = state,
            isInAlarm = isInAlarm,
            partialMode = partialMode,
            alarmProblems = problems,
        )
    }

    /**
     * Parses the partial status layout, where the model sits at 20, the time at 25..29 and the
     * output state at 39. This path never applies `AMT_4010` stay handling.
     */
    fun parsePartialStatusResponse(
        bytes: IntArray,
        sdkUtil: AlarmSDKUtil? = null,
    ): AlarmDeviceInfo {
        val centralModel = parseCentralModel(bytes[20])
        // The G2 frame carries a three-part version in 45..47; the other models carry one byte
        // that `parseFirmwareVersion` splits into two digits.
        val firmware = if (centralModel == AlarmModel.ANM_24_NET_G2) {
            parseNewFirmwareVersion(bytes.copyOfRange(45, 48))
        } else {
            parseFirmwareVersion(bytes[21])
        }
        val date = parseTime(bytes.copyOfRange(25, 30))
        // Expander bytes are read only when the frame reaches 56 entries; otherwise the empty
        // array leaves an `AMT_4010` with just its three onboard PGMs.
        val outputStatesPgms = parsePgms(
            outputStateByte = intArrayOf(bytes[39]),
            model = centralModel,
            pgmsExtenderBytes = if (bytes.size >= 56) bytes.copyOfRange(54, 56) else intArrayOf(),
        )
        val sdkUtils = sdkUtil ?: getDefaultUserPermissions(centralModel)
        val sectors = parseAlarmSectors(bytes, centralModel, sdkUtils)
        val partitions = parseAlarmPartitions(
            partitionBytes = getPartitionBytes(bytes, centralModel),
            outputStateByte = bytes[39],
            model = centralModel,
            sectors = sectors,
            permissions = sdkUtils,
        )
        // Same combination as the complete parser, but without the stay-aware `AMT_4010` variant.
        val state = when {
            partitions.isEnabled -> {
                parsePartitionGeneralState(partitions.partitionsList)
            }

            else -> partitions.partitionsList[0]?.state ?: AlarmState.NOT_AUTHORIZED
        }
        val isInAlarm = partitions.partitionsList[0]?.isInAlarm ?: false
        val partialMode = getPartialMode(centralModel)
        val problems = getAlarmProblems(false, bytes, centralModel)

        return AlarmDeviceInfo(
            model = centralModel,
            cpuFirmwareVersion = firmware,
            time = date,
            sectors = sectors,
            partitions = partitions,
            pgms = outputStatesPgms,
            generalState = state,
            isInAlarm = isInAlarm,
            partialMode = partialMode,
            alarmProblems = problems,
        )
    }

    /**
     * Parses the complete info layout. Partitions come from status byte 22, armed byte 23 and stay
     * byte 94, and sectors from fixed ranges that do not depend on the model.
     */
    fun parseCompleteInfoResponse(
        bytes: IntArray,
        sdkUtil: AlarmSDKUtil? = null,
    ): AlarmDeviceInfo {
        val centralModel = parseCentralModel(bytes[20])
        val firmware = parseFirmwareVersion(bytes[21])
        val date = parseTime(bytes.copyOfRange(25, 30))
        // No expander bytes here, but `sdkUtil` is passed so that the `AMT_2018_E_SMART` branch
        // can update the caller's PGM objects in place.
        val outputStatesPgms = parsePgms(
            outputStateByte = intArrayOf(bytes[39]),
            model = centralModel,
            sdkUtil = sdkUtil,
        )
        // The partition-to-sector layout in 40..57 is used only when no permissions are given;
        // then it replaces the default all-in-partition-0 layout.
        val partitionSectors = parsePartitionsSectors(bytes)
        val sdkUtils = sdkUtil ?: getDefaultUserPermissions(centralModel, partitionSectors)
        val sectors = parseInfoSectors(bytes, sdkUtils)
        val partitions = parseInfoPartitions(
            partitionBytes = listOf(
                intArrayOf(bytes[22]),
                intArrayOf(bytes[23]),
                intArrayOf(bytes[94]),
            ),
            outputStateByte = bytes[39],
            model = centralModel,
            sectors = sectors,
            permissions = sdkUtils,
        )
        // Unlike the two status parsers, this always takes partition 0's state.
        // `parseInfoPartitions` already folds the stay flags into that entry.
        val state = partitions.partitionsList[0]?.state ?: AlarmState.NOT_AUTHORIZED
        val isInAlarm = partitions.partitionsList[0]?.isInAlarm ?: false
        val partialMode = getPartialMode(centralModel)
        val problems = getAlarmProblems(false, bytes, centralModel)

        return AlarmDeviceInfo(
            model = centralModel,
            cpuFirmwareVersion = firmware,
            time = date,
            sectors = sectors,
            partitions = partitions,
            pgms = outputStatesPgms,
            generalState = state,
            isInAlarm = isInAlarm,
            partialMode = partialMode,
            alarmProblems = problems,
        )
    }

    /**
     * Bypass flags for the 24-sector ANM frames, from the same 14..16 range that
     * `getSectorStatusBytes` uses for ANM bypass.
     */
    fun parseANM24NETBypassedSectors(bytes: IntArray) = parseToBooleanList(bytes.copyOfRange(14, 17))

    /**
     * Returns whatever `AlarmModel.from` maps the code to, which may be null.
     */
    private fun parseCentralModel(code: Int) = AlarmModel.from(code)

    /**
     * Uses the hexadecimal digits of the byte: 0x21 is 33, printed as "21", which gives "2.1".
     * Values below 16 give one digit and so null; for values of 256 and up, only the first two
     * digits are kept.
     */
    private fun parseFirmwareVersion(value: Int) = value.toString(16)
        .run {
            val first = getOrNull(0)
            val second = getOrNull(1)
            if (first != null && second != null) {
                "$first.$second"
            } else {
                null
            }
        }

    /**
     * Joins the first three entries as decimal numbers, so [1, 4, 2] gives "1.4.2". If any of the
     * three is missing, the result is null.
     */
    private fun parseNewFirmwareVersion(bytes: IntArray): String? = run {
        val first = bytes.getOrNull(0) ?: return null
        val second = bytes.getOrNull(1) ?: return null
        val third = bytes.getOrNull(2) ?: return null
        "$first.$second.$third"
    }

    /**
     * True only when the model allows at least one partition and the status byte is exactly 1. Any
     * other value, or a null or partition-less model, means partitions are off.
     */
    private fun parsePartitionEnabled(value: Int, model: AlarmModel?) = (model?.getPartitionMaxCount() ?: 0) > 0 && value == 1

    /**
     * Builds the ordered armed (and stay) flags per partition from the flattened flag list. With
     * two bytes it takes flags 0-1 and 8-9, so partitions 1..4 are armed flags. The 4010 stay
     * variant adds flags 4-5 and 12-13 as stay flags for the same four partitions, in positions
     * 4..7. That fixed split is what `parseAMT4010State` and `parse4010PartitionStatus` rely on.
     */
    private fun parsePartitions(bytes: IntArray, is4010WithStay: Boolean = false): List<Boolean> {
        val boolList = parseToBooleanList(bytes)
        return if (is4010WithStay && bytes.size > 1) {
            boolList.subList(0, 2) + boolList.subList(8, 10) + boolList.subList(4, 6) + boolList.subList(12, 14)
        } else if (bytes.size > 1) {
            boolList.subList(0, 2) + boolList.subList(8, 10)
        } else {
            boolList.subList(0, 2)
        }
    }

    /**
     * Builds the text "yyyy/M/d H:m" with the year byte added to 2000 and parses it with
     * `SimpleDateFormat` in the default time zone. Destructuring needs at least five entries.
     */
    private fun parseTime(bytes: IntArray) = bytes.run {
        val (hour, minute, day, month, year) = bytes
        SimpleDateFormat("yyyy/M/d H:m").parse(
            "${year + 2000}/$month/$day $hour:$minute",
        )
    }

    /**
     * Reads PGM flags from the output state byte: flag 6 is PGM 0, flag 5 is PGM 1 and flag 4 is
     * PGM 2. The number of PGMs depends on the model.
     */
    private fun parsePgms(outputStateByte: IntArray, model: AlarmModel?, pgmsExtenderBytes: IntArray = intArrayOf(), sdkUtil: AlarmSDKUtil? = null): List<AlarmPgm?> {
        val outputStates = parseToBooleanList(outputStateByte)
        return when (model) {
            // ANM panels expose a single PGM.
            AlarmModel.ANM_24_NET, AlarmModel.ANM_24_NET_G2 -> listOf(AlarmPgm(index = 0, activated = outputStates[6]))

            // Three onboard PGMs, then one PGM per expander flag, numbered from 3. For example,
            // expander flag 0 becomes PGM 3.
            AlarmModel.AMT_4010 -> {
                listOf(
                    AlarmPgm(index = 0, activated = outputStates[6]),
                    AlarmPgm(index = 1, activated = outputStates[5]),
                    AlarmPgm(index = 2, activated = outputStates[4]),
                ) + parseToBooleanList(pgmsExtenderBytes).mapIndexed { index, state ->
                    AlarmPgm(
                        index = index + 3,
                        activated = state,
                    )
                }
            }

            // Writes the states into the caller's own PGM objects, so the `sdkUtil` passed in is
            // changed. Without `sdkUtil` or its PGM list, a fresh two-item list is returned.
            AlarmModel.AMT_2018_E_SMART -> {
                sdkUtil?.pgms?.getOrNull(0)?.activated = outputStates[6]
                sdkUtil?.pgms?.getOrNull(1)?.activated = outputStates[5]
                sdkUtil?.pgms ?: listOf(AlarmPgm(0, outputStates[6]), AlarmPgm(1, outputStates[5]))
            }

            else -> listOf(AlarmPgm(0, outputStates[6]), AlarmPgm(1, outputStates[5]))
        }
    }

    /**
     * Combines partitions 1..n. If all are ACTIVATED the result is ACTIVATED; if any is ACTIVATED
     * it is PARTIAL; otherwise it is DEACTIVATED. Null entries (partitions the user may not see)
     * are ignored, and if none remain, partition 0's state is used. Example: [ACTIVATED,
     * DEACTIVATED] gives PARTIAL.
     */
    private fun parsePartitionGeneralState(partitions: List<AlarmPartition?>): AlarmState {
        val partialValidPartitions = partitions.subList(1, partitions.size).filterNotNull()
        if (partialValidPartitions.isEmpty()) return partitions[0]?.state ?: AlarmState.NOT_AUTHORIZED
        val mappedStates = partialValidPartitions.map { it.state }
        return when {
            mappedStates.all { it == AlarmState.ACTIVATED } -> AlarmState.ACTIVATED
            mappedStates.contains(AlarmState.ACTIVATED) -> AlarmState.PARTIAL
            else -> AlarmState.DEACTIVATED
        }
    }

    /**
     * Stay-aware version. Unanimous STAY or unanimous ACTIVATED keeps that value, and any mix that
     * contains either gives PARTIAL. Example: [STAY, ACTIVATED] gives PARTIAL, and [STAY, STAY]
     * gives STAY. The STAY check comes first, so all-STAY is never reported as ACTIVATED.
     */
    private fun parse4010PartitionGeneralState(partitions: List<AlarmPartition?>): AlarmState {
        val partialValidPartitions = partitions.drop(1).filterNotNull()
        if (partialValidPartitions.isEmpty()) return partitions.getOrNull(0)?.state ?: AlarmState.NOT_AUTHORIZED
        val mappedStates = partialValidPartitions.map { it.state }
        return when {
            mappedStates.all { it == AlarmState.STAY } -> AlarmState.STAY
            mappedStates.all { it == AlarmState.ACTIVATED } -> AlarmState.ACTIVATED
            mappedStates.any {
                it in listOf(
                    AlarmState.ACTIVATED,
                    AlarmState.STAY,
                )
            } -> AlarmState.PARTIAL

            else -> AlarmState.DEACTIVATED
        }
    }

    /**
     * Picks the interpretation of the flag list: ANM models treat it as armed/stay, the 4010 stay
     * variant as four armed plus four stay flags, and all others as one armed flag per partition.
     */
    private fun parseGeneralState(partitions: List<Boolean>, model: AlarmModel?, is4010WithStay: Boolean = false) = when {
        model?.isANM() == true -> parseANM24NETState(partitions)
        is4010WithStay -> parseAMT4010State(partitions)
        else -> parseAlarmState(partitions)
    }

    /**
     * On ANM frames, flag 0 means fully armed and takes precedence over flag 1, which means stay.
     */
    private fun parseANM24NETState(partitions: List<Boolean>) = when {
        partitions[0] -> AlarmState.ACTIVATED
        partitions[1] -> AlarmState.STAY
        else -> AlarmState.DEACTIVATED
    }

    /**
     * Expects four armed flags followed by stay flags; shorter lists fall back to the plain rule.
     * With all four armed, the result is STAY only if every stay flag is set. Otherwise any set
     * flag gives STAY when some stay flag is on and PARTIAL when none is. Example: armed [T,F,F,F]
     * with no stays gives PARTIAL.
     */
    private fun parseAMT4010State(partitions: List<Boolean>): AlarmState {
        if (partitions.size < 8) return parseAlarmState(partitions)
        var partitionArmeds = partitions.subList(0, 4)
        val partitionStays = partitions.subList(4, partitions.size)
        return when {
            partitionArmeds.all { it } -> {
                if (partitionStays.all { it }) {
                    AlarmState.STAY
                } else {
                    AlarmState.ACTIVATED
                }
            }

            partitions.any { it } -> {
                if (partitionStays.any { it }) {
                    AlarmState.STAY
                } else {
                    AlarmState.PARTIAL
                }
            }

            else -> AlarmState.DEACTIVATED
        }
    }

    /**
     * Example: [true, false] gives PARTIAL, [true, true] gives ACTIVATED and [false, false] gives
     * DEACTIVATED.
     */
    private fun parseAlarmState(partitions: List<Boolean>) = when {
        partitions.all { it } -> AlarmState.ACTIVATED
        partitions.contains(true) -> AlarmState.PARTIAL
        else -> AlarmState.DEACTIVATED
    }

    /**
     * Builds one entry per `sectorPermissions` item; sectors without permission stay null so that
     * indices keep matching sector numbers. The open, violated, bypassed and stay lists are
     * indexed directly, so they must be at least as long as the permission list. Low battery uses
     * `getOrNull` because its byte range is shorter on every layout.
     */
    private fun parseAlarmSectors(bytes: IntArray, model: AlarmModel?, sdkUtil: AlarmSDKUtil, is4010WithStay: Boolean = false): List<AlarmSector?> {
        val bytesBySection = getSectorStatusBytes(bytes, model)
        val sectorsAlarmed = parseToBooleanList(bytesBySection[0])
        val sectorsOpened = parseToBooleanList(bytesBySection[1])
        val sectorsBypassed = parseToBooleanList(bytesBySection[2])
        val sectorsLowBattery = parseToBooleanList(bytesBySection[3])
        // On a stay-capable 4010, stay flags read from the user's configuration win, unless none
        // were loaded.
        val sectorStayEnables =
            if (is4010WithStay) {
                sdkUtil.sectorsWithStay.ifEmpty { parseStayMode(sdkUtil, model) }
            } else {
                parseStayMode(sdkUtil, model)
            }
        // The `sdkUtil` permission list, not the frame, sets the length of the result.
        return sdkUtil.sectorPermissions.mapIndexed { index, hasPermission ->
            if (hasPermission) {
                AlarmSector(
                    index = index,
                    isOpen = sectorsOpened[index],
                    isViolated = sectorsAlarmed[index],
                    isBypassed = sectorsBypassed[index],
                    stayEnabled = sectorStayEnables[index],
                    hasCommunicationError = false,
                    hasLowBattery = sectorsLowBattery.getOrNull(index) ?: false,
                )
            } else {
                null
            }
        }
    }

    /**
     * Same construction as `parseAlarmSectors`, but with the complete info offsets: alarmed at
     * 2..7, open at 8..13, bypassed at 14..19, stay at 58..63 and low battery at 82..87. These do
     * not vary by model.
     */
    private fun parseInfoSectors(bytes: IntArray, sdkUtil: AlarmSDKUtil): List<AlarmSector?> {
        val sectorsAlarmed = parseToBooleanList(bytes.copyOfRange(2, 8))
        val sectorsOpened = parseToBooleanList(bytes.copyOfRange(8, 14))
        val sectorsBypassed = parseToBooleanList(bytes.copyOfRange(14, 20))
        val sectorsLowBattery = parseToBooleanList(bytes.copyOfRange(82, 88))
        val sectorStayEnables = parseToBooleanList(bytes.copyOfRange(58, 64))
        return sdkUtil.sectorPermissions.mapIndexed { index, hasPermission ->
            if (hasPermission) {
                AlarmSector(
                    index = index,
                    isOpen = sectorsOpened[index],
                    isViolated = sectorsAlarmed[index],
                    isBypassed = sectorsBypassed[index],
                    stayEnabled = sectorStayEnables[index],
                    hasCommunicationError = false,
                    hasLowBattery = sectorsLowBattery.getOrNull(index) ?: false,
                )
            } else {
                null
            }
        }
    }

    /**
     * When partitions are enabled, index 0 holds the combined state and partitions 1..n follow;
     * otherwise only index 0 is set and it holds every permitted sector.
     * `permissions.partitionSectors` is indexed up to the partition count, so it must have
     * partitionCount + 1 entries.
     */
    private fun parseInfoPartitions(partitionBytes: List<IntArray>, outputStateByte: Int, model: AlarmModel?, sectors: List<AlarmSector?>, permissions: AlarmSDKUtil): AlarmPartitions {
        val (partitionStatusByte, partitionActivatedByte, partitionStayBytes) = partitionBytes
        val isPartitionEnabled = parsePartitionEnabled(partitionStatusByte[0], model)
        val partitionActivated = parsePartitions(partitionActivatedByte)
        val partitionStays = parsePartitions(partitionStayBytes)
        val partitionPermissions = permissions.partitionPermissions
        val partitionSectors = permissions.partitionSectors
        val partitionState = parseGeneralState(partitionActivated, model)
        // Any set stay flag turns a non-deactivated overall state into STAY. For example, PARTIAL
        // plus one stay flag gives STAY.
        val generalState = if (partitionState != AlarmState.DEACTIVATED && partitionStays.contains(true)) {
            AlarmState.STAY
        } else {
            partitionState
        }
        val isSirenOn = getSirenStatus(outputStateByte, model)
        // The array has one slot per partition plus slot 0; slots the user may not access stay
        // null.
        val partitionsList = Array<AlarmPartition?>(getNumberOfPartitions(model) + 1) {
            null
        }
        if (isPartitionEnabled) {
            // Entry i of the permission list maps to slot i + 1, and slot 0 uses
            // `partitionSectors[0]`.
            partitionsList[0] = parseAlarmPartition(0, generalState, partitionSectors[0], sectors, isSirenOn)
            partitionPermissions.forEachIndexed { index, hasPermission ->
                val partitionIndex = index + 1
                if (hasPermission) {
                    // A partition is STAY only when it is both armed and flagged as stay; a stay
                    // flag alone gives DEACTIVATED.
                    val partitionState = run {
                        val isArmed = partitionActivated.getOrNull(index) ?: false
                        val isStay = partitionStays.getOrNull(index) ?: false
                        if (isArmed && isStay) {
                            AlarmState.STAY
                        } else {
                            isArmed.parseBooleanState()
                        }
                    }
                    partitionsList[partitionIndex] = parseAlarmPartition(partitionIndex, partitionState, partitionSectors[partitionIndex], sectors, isSirenOn)
                }
            }
        } else {
            // Without partitions, the single entry groups all non-null sectors and has no
            // per-partition sector list.
            partitionsList[0] = AlarmPartition(
                index = 0,
                state = generalState,
                sectors = sectors.filterNotNull(),
                isInAlarm = isSirenOn,
            )
        }
        // Here stay support means at least one parsed sector has stay enabled, which differs from
        // `parseAlarmPartitions`.
        return AlarmPartitions(
            isEnabled = isPartitionEnabled,
            supportStayMode = sectors.map { it?.stayEnabled ?: false }.contains(true),
            partitionsList = partitionsList.toList(),
        )
    }

    /**
     * Returns one stay flag per model sector. When stay applies, every sector is stay-enabled
     * except those listed in `partitionSectors[1]`. Example: 48 sectors with `partitionSectors[1]`
     * = [0, 5] gives true everywhere except indices 0 and 5. A listed index at or beyond the
     * sector count throws.
     */
    private fun parseStayMode(sdkUtil: AlarmSDKUtil, model: AlarmModel?): List<Boolean> {
        val sectorsCount = getNumberOfSectors(model)
        val isDefaultPermission = sdkUtil.isDefaultPermission
        // Default permissions, the 4010, and models whose partial mode is not STAY report no stay
        // sectors. `getPartialMode` is called without the 4010 flag here.
        if (isDefaultPermission || model == AlarmModel.AMT_4010 || getPartialMode(model) != PartialMode.STAY) {
            return MutableList(sectorsCount) { false }
        }
        return MutableList(sectorsCount) { true }.also { list ->
            sdkUtil.partitionSectors.getOrNull(1)?.forEach { index ->
                list[index] = false
            }
        }
    }

    /**
     * Status-frame counterpart of `parseInfoPartitions`: it takes two arrays, a status byte and
     * the partition byte(s), and reads stay either from the 4010 flag layout or not at all. Slot
     * handling and the permission-to-slot mapping are the same.
     */
    private fun parseAlarmPartitions(partitionBytes: List<IntArray>, outputStateByte: Int, model: AlarmModel?, sectors: List<AlarmSector?>, permissions: AlarmSDKUtil, is4010WithStay: Boolean = false): AlarmPartitions {
        val (partitionStatusByte, partitionsByte) = partitionBytes
        val isPartitionEnabled = parsePartitionEnabled(partitionStatusByte[0], model)
        val partitionsStatus = parsePartitions(partitionsByte, is4010WithStay)
        val partitionPermissions = permissions.partitionPermissions
        val partitionSectors = permissions.partitionSectors
        val generalState = parseGeneralState(partitionsStatus, model, is4010WithStay)
        val isSirenOn = getSirenStatus(outputStateByte, model)
        val partitionsList = arrayOfNulls<AlarmPartition>(getNumberOfPartitions(model) + 1)
        if (isPartitionEnabled) {
            partitionsList[0] =
                parseAlarmPartition(
                    id = 0,
                    generalState,
                    partitionSectors[0],
                    sectors,
                    isSirenOn,
                )
            partitionPermissions.forEachIndexed { index, hasPermission ->
                val partitionIndex = index + 1
                if (hasPermission) {
                    // On a stay-capable 4010, each partition reads its armed flag at index i and
                    // its stay flag at i + 4. Other models map the single armed flag to ACTIVATED
                    // or DEACTIVATED.
                    val partitionState = if (is4010WithStay) {
                        parse4010PartitionStatus(index, partitionsStatus)
                    } else {
                        (partitionsStatus.getOrNull(index) ?: false).parseBooleanState()
                    }
                    partitionsList[partitionIndex] =
                        parseAlarmPartition(
                            id = partitionIndex,
                            state = partitionState,
                            sectorsIndex = partitionSectors[partitionIndex],
                            sectorsList = sectors,
                            isSirenOn = isSirenOn,
                        )
                }
            }
        } else {
            partitionsList[0] = AlarmPartition(
                index = 0,
                state = generalState,
                sectors = sectors.filterNotNull(),
                isInAlarm = isSirenOn,
            )
        }
        // Stay support is reported only for the stay-capable 4010 path, whatever the sectors say.
        val isStayEnabled = is4010WithStay
        return AlarmPartitions(isPartitionEnabled, isStayEnabled, partitionsList.toList())
    }

    private fun Boolean.parseBooleanState(): AlarmState {
        return if (this) AlarmState.ACTIVATED else AlarmState.DEACTIVATED
    }

    /**
     * Stay takes precedence over armed. With `partitionBytes` built by `parsePartitions`, index 1
     * reads flag 1 (armed) and flag 5 (stay); missing flags count as false.
     */
    private fun parse4010PartitionStatus(index: Int, partitionBytes: List<Boolean>): AlarmState {
        val isArmed = partitionBytes.getOrNull(index) ?: false
        val isOnStay = partitionBytes.getOrNull(index + 4) ?: false
        return when {
            isOnStay -> AlarmState.STAY
            isArmed -> AlarmState.ACTIVATED
            else -> AlarmState.DEACTIVATED
        }
    }

    /**
     * The siren flag is flag 3 of the output state byte on the 4010 and flag 2 on other models.
     */
    private fun getSirenStatus(outputStateByte: Int, model: AlarmModel?): Boolean {
        val bytes = parseToBooleanList(outputStateByte)
        return if (model == AlarmModel.AMT_4010) bytes[3] else bytes[2]
    }

    /**
     * Resolves sector indices to the sector objects. Indices outside the list or pointing at null
     * (unpermitted) sectors are dropped, and a null index array gives no sectors.
     */
    private fun parseAlarmPartition(id: Int, state: AlarmState, sectorsIndex: IntArray?, sectorsList: List<AlarmSector?>, isSirenOn: Boolean): AlarmPartition = AlarmPartition(
        index = id,
        state = state,
        sectors = sectorsIndex?.toList()?.mapNotNull {
            sectorsList.getOrNull(it)
        } ?: emptyList(),
        isInAlarm = isSirenOn,
    )

    /**
     * Returns four arrays in the order alarmed, open, bypassed, low battery. `parseAlarmSectors`
     * and `getAlarmProblems` both read them by position. Sizes follow the sector count: 3 bytes
     * for 24 ANM sectors, 8 bytes for 64 on the 4010 and 6 bytes for 48 otherwise. The low-battery
     * ranges are shorter on every model.
     */
    private fun getSectorStatusBytes(bytes: IntArray, model: AlarmModel?) = when (model) {
        AlarmModel.ANM_24_NET, AlarmModel.ANM_24_NET_G2 ->
            listOf(
                bytes.copyOfRange(2, 5),
                bytes.copyOfRange(8, 11),
                bytes.copyOfRange(14, 17),
                bytes.copyOfRange(40, 43),
            )

        AlarmModel.AMT_4010 ->
            listOf(
                bytes.copyOfRange(2, 10),
                bytes.copyOfRange(10, 18),
                bytes.copyOfRange(18, 26),
                bytes.copyOfRange(48, 54),
            )

        else ->
            listOf(
                bytes.copyOfRange(2, 8),
                bytes.copyOfRange(8, 14),
                bytes.copyOfRange(14, 20),
                bytes.copyOfRange(40, 45),
            )
    }

    /**
     * Returns [status byte, partition flag byte(s)]. The 4010 needs two partition bytes at 29..30
     * for its armed and stay flags; other models use bytes 22 and 23.
     */
    private fun getPartitionBytes(bytes: IntArray, model: AlarmModel?): List<IntArray> {
        return if (model == AlarmModel.AMT_4010) {
            listOf(intArrayOf(bytes[28]), bytes.copyOfRange(29, 31))
        } else {
            listOf(intArrayOf(bytes[22]), intArrayOf(bytes[23]))
        }
    }

    /**
     * The 4010 reports PARTIAL only when stay is supported, and otherwise NONE; unlisted or null
     * models default to PARTIAL.
     */
    private fun getPartialMode(model: AlarmModel?, is4010WithStay: Boolean = false): PartialMode {
        return when (model) {
            AlarmModel.ANM_24_NET, AlarmModel.ANM_24_NET_G2 -> PartialMode.STAY
            AlarmModel.AMT_4010 -> if (is4010WithStay) PartialMode.PARTIAL else PartialMode.NONE
            AlarmModel.AMT_2018_E_SMART, AlarmModel.AMT_1000_SMART -> PartialMode.STAY
            else -> PartialMode.PARTIAL
        }
    }

    /**
     * Builds permissions from complete info flags 40..45: each set flag adds that sector to a
     * single partition-0 list, and only those sectors are permitted. Partition permissions stay at
     * their defaults.
     */
    fun parseUserSectors(statusBytes: IntArray, model: AlarmModel): AlarmSDKUtil {
        val partitions = parseToBooleanList(statusBytes.copyOfRange(40, 46))
        val partitionSectorsIndexes = listOf(mutableListOf<Int>())
        partitions.forEachIndexed { index, state ->
            if (state) partitionSectorsIndexes[0].add(index)
        }
        val partitionSectors = partitionSectorsIndexes.map {
            it.toIntArray()
        }
        val defaultUserPermissions = getDefaultUserPermissions(model, partitionSectors)
        // Default permissions allow every sector, so the stay flags at 58..63 are read for the
        // model's full sector count.
        val stayModeEnablers = parseInfoSectors(statusBytes, defaultUserPermissions).map { it?.stayEnabled ?: false }
        val sectorsCount = getNumberOfSectors(model)
        // A sector is permitted only if its flag in 40..45 was set; sectors beyond the flags
        // parsed are denied.
        val sectorPermissions = List(sectorsCount) { index -> partitionSectorsIndexes[0].contains(index) }
        return AlarmSDKUtil(
            sectorPermissions = sectorPermissions,
            partitionPermissions = defaultUserPermissions.partitionPermissions,
            partitionSectors = defaultUserPermissions.partitionSectors,
            isDefaultPermission = false,
            sectorsWithStay = stayModeEnablers,
        )
    }

    /**
     * G2 frames shorter than 55 entries fall back to defaults. Longer ones take sector permissions
     * from 49..51 and stay flags from 52..54, with one empty partition-sector list.
     */
    fun parseAnmG2UserSectors(statusBytes: IntArray, model: AlarmModel): AlarmSDKUtil {
        if (statusBytes.size < 55) {
            return getDefaultUserPermissions(model)
        }
        val sectorPermissions = parseToBooleanList(statusBytes.copyOfRange(49, 52))
        val stayModeEnablers = parseToBooleanList(statusBytes.copyOfRange(52, 55))
        val partitionSectors = listOf(intArrayOf())
        val defaultUserPermissions = getDefaultUserPermissions(model, partitionSectors)
        return AlarmSDKUtil(
            sectorPermissions = sectorPermissions,
            partitionPermissions = defaultUserPermissions.partitionPermissions,
            partitionSectors = defaultUserPermissions.partitionSectors,
            isDefaultPermission = false,
            sectorsWithStay = stayModeEnablers,
        )
    }

    /**
     * Builds permissions from the complete info frame. The partition enable byte is 22, partition
     * permissions are the first two flags of byte 95, PGM availability is flags 0 and 1 of byte
     * 96, and sector layout comes from 40..57.
     */
    fun parseUserPermissions(statusBytes: IntArray, model: AlarmModel): AlarmSDKUtil {
        val isPartitionEnabled = parsePartitionEnabled(statusBytes[22], model)
        val pgmsEnabled = parseToBooleanList(statusBytes[95])
        val pgmsState = parseToBooleanList(statusBytes[96])
        // Only two partitions are read here, so the index checks below cover `partitionSectors`
        // 0..2.
        val partitionPermissions = listOf(pgmsEnabled[0], pgmsEnabled[1])
        val partitionSectors = parsePartitionsSectors(statusBytes)
        // A PGM slot stays null unless its flag is set; the result keeps two slots so that indices
        // match PGM numbers.
        val pgms = arrayOfNulls<AlarmPgm>(2)
        if (pgmsState[0]) {
            pgms[0] = AlarmPgm(0)
        }
        if (pgmsState[1]) {
            pgms[1] = AlarmPgm(1)
        }
        val defaultUserPermissions = getDefaultUserPermissions(model, partitionSectors)
        val stayModeEnablers = parseInfoSectors(statusBytes, defaultUserPermissions).map { it?.stayEnabled ?: false }
        val sectorsCount = getNumberOfSectors(model)
        // Without partitions, any sector in the layout is permitted. With partitions, a sector
        // with no partition needs both partition permissions, and a partition's sectors need that
        // partition's permission. Example: permissions [true, false] allow sector 3 if it is in
        // list 1, but deny sector 7 in list 0.
        val sectorPermissions = List(sectorsCount) { index ->
            if (!isPartitionEnabled) {
                partitionSectors[0].contains(index) || partitionSectors[1].contains(index) || partitionSectors[2].contains(index)
            } else {
                var hasPermission = partitionPermissions[0] && partitionPermissions[1] && partitionSectors[0].contains(index)
                if (partitionPermissions[0]) hasPermission = hasPermission || partitionSectors[1].contains(index)
                if (partitionPermissions[1]) hasPermission = hasPermission || partitionSectors[2].contains(index)
                hasPermission
            }
        }
        return AlarmSDKUtil(
            sectorPermissions = sectorPermissions,
            partitionPermissions = partitionPermissions,
            partitionSectors = partitionSectors,
            isDefaultPermission = false,
            sectorsWithStay = stayModeEnablers,
            pgms = pgms.toList(),
        )
    }

    /**
     * Same sector rule as the partition-enabled branch above, but partition access comes from
     * `parseUserPartitions` and PGM access from `parseUserPgms`. Only the first two partition
     * permissions affect sectors, even when the 4010 yields four.
     */
    fun parseUserPermissions(partitionBytes: IntArray, pgmsBytes: IntArray, statusBytes: IntArray, model: AlarmModel): AlarmSDKUtil {
        val partitionPermissions = parseUserPartitions(partitionBytes, model)
        val partitionSectors = parsePartitionsSectors(statusBytes)
        val pgms = parseUserPgms(pgmsBytes)
        val defaultUserPermissions = getDefaultUserPermissions(model, partitionSectors)
        val stayModeEnablers = parseInfoSectors(statusBytes, defaultUserPermissions).map { it?.stayEnabled ?: false }
        val sectorsCount = getNumberOfSectors(model)
        // Sectors listed in both partition 1 and 2 are permitted if either permission allows them.
        val sectorPermissions = List(sectorsCount) { index ->
            var hasPermission = partitionPermissions[0] && partitionPermissions[1] && partitionSectors[0].contains(index)
            if (partitionPermissions[0]) hasPermission = hasPermission || partitionSectors[1].contains(index)
            if (partitionPermissions[1]) hasPermission = hasPermission || partitionSectors[2].contains(index)
            hasPermission
        }
        return AlarmSDKUtil(
            sectorPermissions = sectorPermissions,
            partitionPermissions = partitionPermissions,
            partitionSectors = partitionSectors,
            isDefaultPermission = false,
            sectorsWithStay = stayModeEnablers,
            pgms = pgms,
        )
    }

    /**
     * Builds permissions from separate partition, sector and stay byte arrays. A null stay array
     * gives an empty list, which lets `parseAlarmSectors` fall back to `parseStayMode` on the
     * 4010.
     */
    fun parseUserPermissions(
        partitionEnabled: Boolean,
        partitionBytes: IntArray,
        sectorBytes: IntArray,
        sectorWithStayBytes: IntArray?,
        model: AlarmModel,
    ): AlarmSDKUtil {
        val partitionPermissions = parseUserPartitions(partitionBytes, model)
        // Returns the permission per sector and the per-partition sector lists, where slot 0 holds
        // sectors outside any partition.
        val (sectorPermissions, partitionSectors) = parseUserSectors(sectorBytes, partitionEnabled, model, partitionPermissions)
        val sectorWithStayPermissions = sectorWithStayBytes?.let { parseToBooleanList(it) } ?: listOf()

        return AlarmSDKUtil(
            sectorPermissions = sectorPermissions,
            partitionPermissions = partitionPermissions,
            partitionSectors = partitionSectors,
            isDefaultPermission = false,
            sectorsWithStay = sectorWithStayPermissions,
        )
    }

    /**
     * Grants everything: every sector, every partition and, unless a layout is given, all sectors
     * grouped under slot 0. `isDefaultPermission` is set so that stay handling is suppressed.
     */
    fun getDefaultUserPermissions(model: AlarmModel?, infoPartitionSectors: List<IntArray>? = null): AlarmSDKUtil {
        val partitionPermissions = getDefaultPartitionsPermissions(model)
        val sectorPermissions = getDefaultSectorsPermissions(model)
        val partitionSectors = infoPartitionSectors ?: getDefaultPartitionsSectors(model)
        return AlarmSDKUtil(
            sectorPermissions = sectorPermissions,
            partitionPermissions = partitionPermissions,
            partitionSectors = partitionSectors,
            isDefaultPermission = true,
        )
    }

    /**
     * Entry 2 is the user's partition marker: 0 grants both PGMs. Otherwise value - 1 selects one
     * flag in each PGM's partition list (3..10 for PGM 1, 11..18 for PGM 2). Example: marker 3
     * checks flag 2 of each list.
     */
    private fun parseUserPgms(bytes: IntArray): List<AlarmPgm?> {
        val pgmToPartition = bytes[2]
        val pgm1Partitions = parseToBooleanList(bytes.copyOfRange(3, 11))
        val pgm2Partitions = parseToBooleanList(bytes.copyOfRange(11, 19))
        val pgms = arrayOfNulls<AlarmPgm>(2)
        if (pgmToPartition == 0) {
            pgms[0] = AlarmPgm(0)
            pgms[1] = AlarmPgm(1)
        } else {
            val partitionIndex = pgmToPartition - 1
            if (pgm1Partitions[partitionIndex]) {
                pgms[0] = AlarmPgm(0)
            }
            if (pgm2Partitions[partitionIndex]) {
                pgms[1] = AlarmPgm(1)
            }
        }
        return pgms.toList()
    }

    /**
     * Entry 2 is the user's partition marker: 0 grants every partition (four on the 4010, two
     * otherwise). Otherwise the partition tables start at 3, 11, 19 and 27, one 8-byte block per
     * partition.
     */
    private fun parseUserPartitions(bytes: IntArray, model: AlarmModel): List<Boolean> {
        val isPartition3NOr4010 = model == AlarmModel.AMT_4010
        val partitionPermissionInfoIndex = bytes[2]
        return when (partitionPermissionInfoIndex) {
            0 -> if (isPartition3NOr4010) listOf(true, true, true, true) else listOf(true, true)
            else -> {
                val index = partitionPermissionInfoIndex - 1
                // The zero-based index picks a byte inside each block and a flag inside that byte.
                // Example: marker 10 gives index 9, so byte offset 1 (entries 4 and 12) and flag
                // 1. When the offset is 0, index is already below 8, so both branches of
                // `bytesIndex` agree.
                val infoIndex = (index / 8)
                val partition1Byte = bytes[infoIndex + 3]
                val partition2Byte = bytes[infoIndex + 11]
                val bytesIndex = if (infoIndex == 0) index else index % 8
                val hasPermissionPartition1 = parseToBooleanList(partition1Byte)[bytesIndex]
                val hasPermissionPartition2 = parseToBooleanList(partition2Byte)[bytesIndex]
                if (isPartition3NOr4010) {
                    val partition3Byte = bytes[infoIndex + 19]
                    val partition4Byte = bytes[infoIndex + 27]
                    val hasPermissionPartition3 = parseToBooleanList(partition3Byte)[bytesIndex]
                    val hasPermissionPartition4 = parseToBooleanList(partition4Byte)[bytesIndex]
                    listOf(
                        hasPermissionPartition1,
                        hasPermissionPartition2,
                        hasPermissionPartition3,
                        hasPermissionPartition4,
                    )
                } else {
                    listOf(hasPermissionPartition1, hasPermissionPartition2)
                }
            }
        }
    }

    /**
     * Only sectors whose flag in 40..45 is set are placed. Those in 46..51 go to slot 1, those in
     * 52..57 go to slot 2 (a sector can be in both), and the rest go to slot 0. Example: a sector
     * set in 40..45 and 52..57 only lands in slot 2; a sector unset in 40..45 appears nowhere.
     */
    private fun parsePartitionsSectors(bytes: IntArray): List<IntArray> {
        val sectorsNotInAnyPartition = parseToBooleanList(bytes.copyOfRange(40, 46))
        val sectorsOnPartition1 = parseToBooleanList(bytes.copyOfRange(46, 52))
        val sectorsOnPartition2 = parseToBooleanList(bytes.copyOfRange(52, 58))
        // Index 0 holds the sectors that belong to no partition
        val partitionSectors = List(3) { mutableListOf<Int>() }
        sectorsNotInAnyPartition.forEachIndexed { index, isInAnyPartition ->
            if (isInAnyPartition) {
                val isOnPartition1 = sectorsOnPartition1[index]
                val isOnPartition2 = sectorsOnPartition2[index]
                if (isOnPartition1) {
                    partitionSectors[1].add(index)
                }
                if (isOnPartition2) {
                    partitionSectors[2].add(index)
                } else if (!isOnPartition1) {
                    partitionSectors[0].add(index)
                }
            }
        }
        return partitionSectors.map { it.toIntArray() }
    }

    /**
     * For each model sector, reads its enable flag from the table at 67 (byte sectorIndex / 8,
     * flag sectorIndex % 8). Example: sector 9 reads entry 68, flag 1. `userPartitions` must be at
     * least as long as the memberships read: two, or four on the 4010.
     */
    private fun parseUserSectors(bytes: IntArray, isPartitionEnabled: Boolean, model: AlarmModel, userPartitions: List<Boolean>): Pair<List<Boolean>, List<IntArray?>> {
        val sectorPermissions = mutableListOf<Boolean>()
        val partitionSectors = List(userPartitions.size) {
            mutableListOf<Int>()
        }
        val notPartitionSectors = mutableListOf<Int>()
        val sectorsCount = getNumberOfSectors(model)
        if (!isPartitionEnabled) {
            // Without partitions, the enable flag alone decides, and every enabled sector is
            // listed as outside any partition.
            for (sectorIndex in (0..<sectorsCount)) {
                val infoIndex = (sectorIndex / 8)
                val sectorByte = bytes[infoIndex + 67]
                val bytesIndex = if (infoIndex == 0) sectorIndex else sectorIndex % 8
                val hasPermission = parseToBooleanList(sectorByte)[bytesIndex]
                if (hasPermission) {
                    notPartitionSectors.add(sectorIndex)
                }
                sectorPermissions.add(hasPermission)
            }
        } else {
            // With partitions, membership flags for the same sector are read from the partition
            // tables at 3 and 11 (and 19 and 27 on the 4010), using the same byte and flag
            // position.
            for (sectorIndex in (0..<sectorsCount)) {
                val infoIndex = (sectorIndex / 8)
                val sectorByte = bytes[infoIndex + 67]
                val bytesIndex = if (infoIndex == 0) sectorIndex else sectorIndex % 8
                val hasPermission = parseToBooleanList(sectorByte)[bytesIndex]
                val sectorPartitions = mutableListOf<Boolean>()
                val partition1Byte = bytes[infoIndex + 3]
                val partition2Byte = bytes[infoIndex + 11]
                val hasPermissionPartition1 = parseToBooleanList(partition1Byte)[bytesIndex]
                sectorPartitions.add(hasPermissionPartition1)
                val hasPermissionPartition2 = parseToBooleanList(partition2Byte)[bytesIndex]
                sectorPartitions.add(hasPermissionPartition2)
                val hasSectorPermission: Boolean
                if (model == AlarmModel.AMT_4010) {
                    val partition3Byte = bytes[infoIndex + 19]
                    val partition4Byte = bytes[infoIndex + 27]
                    val hasPermissionPartition3 = parseToBooleanList(partition3Byte)[bytesIndex]
                    sectorPartitions.add(hasPermissionPartition3)
                    val hasPermissionPartition4 = parseToBooleanList(partition4Byte)[bytesIndex]
                    sectorPartitions.add(hasPermissionPartition4)
                    // Disabled sectors are denied, and enabled sectors belonging to no partition
                    // are always allowed. Otherwise the user needs access to at least one
                    // partition the sector belongs to. Example: member of partitions 1 and 3 with
                    // user access only to 3 is allowed.
                    hasSectorPermission =
                        if (hasPermission) {
                            if (hasPermissionPartition1 || hasPermissionPartition2 || hasPermissionPartition3 || hasPermissionPartition4) {
                                (hasPermissionPartition1 && userPartitions[0]) ||
                                    (hasPermissionPartition2 && userPartitions[1]) ||
                                    (hasPermissionPartition3 && userPartitions[2]) ||
                                    (hasPermissionPartition4 && userPartitions[3])
                            } else {
                                true
                            }
                        } else {
                            false
                        }
                } else {
                    hasSectorPermission =
                        if (hasPermission) {
                            if (hasPermissionPartition1 || hasPermissionPartition2) {
                                (hasPermissionPartition1 && userPartitions[0]) ||
                                    (hasPermissionPartition2 && userPartitions[1])
                            } else {
                                true
                            }
                        } else {
                            false
                        }
                }
                // Partition lists record every enabled member sector, whatever the user's access;
                // access is applied later by nulling whole partitions.
                var isNotInAnyPartition = true
                sectorPartitions.forEachIndexed { partitionIndex, hasPermissionOnPartition ->
                    if (hasPermission && hasPermissionOnPartition) {
                        partitionSectors[partitionIndex].add(sectorIndex)
                        isNotInAnyPartition = false
                    }
                }
                if (isNotInAnyPartition && hasPermission) {
                    notPartitionSectors.add(sectorIndex)
                }
                sectorPermissions.add(hasSectorPermission)
            }
        }
        // Slot 0 is the no-partition list; slot i + 1 is partition i's list, or null if the user
        // may not access that partition.
        val partialSectors = listOf(
            notPartitionSectors,
            *partitionSectors.mapIndexed { index, list ->
                if (userPartitions[index]) {
                    list
                } else {
                    null
                }
            }.toTypedArray(),
        )
        val userSectors = partialSectors.map {
            it?.toIntArray()
        }
        return Pair(sectorPermissions, userSectors)
    }

    /**
     * Defaults to every sector allowed: 24, 64 or 48 entries, depending on the model.
     */
    private fun getDefaultSectorsPermissions(model: AlarmModel?): List<Boolean> {
        val sectorsCount = getNumberOfSectors(model)
        return List(sectorsCount) { true }
    }

    /**
     * ANM and `AMT_1000_SMART` have no partitions, so they get an empty permission list.
     */
    private fun getDefaultPartitionsPermissions(model: AlarmModel?): List<Boolean> {
        val partitionsCount = getNumberOfPartitions(model)
        return List(partitionsCount) { true }
    }

    /**
     * Slot 0 lists every sector, and partitions 1..n start empty. Example: a 2-partition model
     * with 48 sectors gives [0..47], [], [].
     */
    private fun getDefaultPartitionsSectors(model: AlarmModel?): List<IntArray> {
        val partitionsCount = getNumberOfPartitions(model)
        return List(partitionsCount + 1) { partitionIndex ->
            if (partitionIndex == 0) {
                (0..<getNumberOfSectors(model)).toList().toIntArray()
            } else {
                intArrayOf()
            }
        }
    }

    /**
     * isCompleteStatus selects the complete-status offsets. The partial layout has no expander bytes,
     * and the empty array makes both expander parsers return nothing. lowBatterySensorsOffset
     * shifts the reported sensor indices.
     */
    private fun getAlarmProblems(isCompleteStatus: Boolean, bytes: IntArray, model: AlarmModel?, lowBatterySensorsOffset: Int = 0): List<AlarmProblem> {
        // Models with `useCompleteInfoStatus` and a long enough frame take sector tamper,
        // short-circuit and low-battery flags from the six-byte ranges at 70, 76 and 82. Shorter
        // frames fall back to the two-byte partial ranges.
        val usesCompleteInfoStatus = model
            ?.useCompleteInfoStatus == true
        val powerByte = if (isCompleteStatus) bytes[37] else bytes[30]
        val keyboardAndReceiverByte = if (isCompleteStatus) bytes[38] else bytes[31]
        val expandersByte = if (isCompleteStatus) bytes.copyOfRange(39, 41) else intArrayOf()
        val keyboardTamperByte = if (isCompleteStatus) bytes[43] else bytes[33]
        val malfunctionWarningByte = if (isCompleteStatus) bytes[44] else bytes[34]
        val sectorTamperByte = if (isCompleteStatus) {
            intArrayOf(bytes[45])
        } else {
            // The size check keeps a short frame from throwing; it then uses entries 35..36
            // instead.
            if (usesCompleteInfoStatus && bytes.size >= 76) bytes.copyOfRange(70, 76) else bytes.copyOfRange(35, 37)
        }
        val sectorShortCircuitedByte = if (isCompleteStatus) {
            intArrayOf(bytes[46])
        } else {
            if (usesCompleteInfoStatus && bytes.size >= 82) bytes.copyOfRange(76, 82) else bytes.copyOfRange(37, 39)
        }
        // Only slot 3 (low battery) is read, so the first three slots are empty placeholders that
        // keep the `getSectorStatusBytes` positions.
        val sectorBytes = if (usesCompleteInfoStatus && bytes.size >= 88) {
            listOf(intArrayOf(), intArrayOf(), intArrayOf(), bytes.copyOfRange(82, 88))
        } else {
            getSectorStatusBytes(bytes, model)
        }
        val sectorLowBatteryByte = sectorBytes[3]
        val powerWarning = parsePowerWarning(powerByte)
        val keyboardProblem = parseKeyboardProblem(keyboardAndReceiverByte)
        val receiverProblem = parseReceiverProblem(keyboardAndReceiverByte)
        val pgmExpander = parsePgmExtenderProblem(expandersByte)
        val sectorExpander = parseSectorExtenderProblem(expandersByte)
        val keyboardTamperWarning = parseKeyboardTamper(keyboardTamperByte)
        val malfunctionWarning = parseMalfunctionWarning(malfunctionWarningByte)
        val sectorTamper = parseSectorTamper(sectorTamperByte)
        val sectorShortCircuited = parseSectorShortCircuit(sectorShortCircuitedByte)
        val lowBatterySensors = parseLowBatterySectorsBytes(sectorLowBatteryByte, lowBatterySensorsOffset)

        // The concatenation order sets the order of the problem list: power, keyboard, receiver,
        // expanders, tamper, malfunction, sector tamper, short circuit, then low battery.
        return powerWarning +
            keyboardProblem +
            receiverProblem +
            pgmExpander +
            sectorExpander +
            keyboardTamperWarning +
            malfunctionWarning +
            sectorTamper +
            sectorShortCircuited +
            lowBatterySensors
    }

    /**
     * Flags 0..4 map in order to no mains power, low battery, inverted or missing battery, battery
     * short circuit and auxiliary output overload. At least five flags are required.
     */
    private fun parsePowerWarning(statusByte: Int): List<AlarmProblem> {
        val problems = mutableListOf<AlarmProblem>()
        val bytes = parseToBooleanList(statusByte)
        val hasNoPowerGridProblem = bytes[0]
        val hasLowBatteryProblem = bytes[1]
        val hasInvertedOrMissingBatteryProblem = bytes[2]
        val hasBatteryShortCircuitProblem = bytes[3]
        val hasAuxiliaryOutputOverloadProblem = bytes[4]

        if (hasNoPowerGridProblem) problems.add(NoPowerGridProblem())
        if (hasLowBatteryProblem) problems.add(LowBatteryProblem())
        if (hasInvertedOrMissingBatteryProblem) problems.add(InvertedOrMissingBatteryProblem())
        if (hasBatteryShortCircuitProblem) problems.add(BatteryShortCircuitProblem())
        if (hasAuxiliaryOutputOverloadProblem) problems.add(AuxiliaryOutputOverloadProblem())

        return problems
    }

    /**
     * Flags 0..3 are keyboards 0..3; a list shorter than four gives no problems.
     */
    private fun parseKeyboardProblem(statusByte: Int): List<KeyboardProblem> = parseToBooleanList(statusByte).let { list ->
        if (list.size < 4) return emptyList()
        list.subList(0, 4).mapIndexedNotNull { index, hasProblem ->
            if (hasProblem) KeyboardProblem(index) else null
        }
    }

    /**
     * Flags 4..7 are receivers, renumbered from 0, so flag 6 becomes `ReceiverProblem(2)`.
     */
    private fun parseReceiverProblem(statusByte: Int): List<ReceiverProblem> = parseToBooleanList(statusByte).let { list ->
        if (list.size < 8) return emptyList()
        list.subList(4, 8).mapIndexedNotNull { index, hasProblem ->
            if (hasProblem) ReceiverProblem(index) else null
        }
    }

    /**
     * Flags 0..3 of the expander bytes are PGM expanders 0..3. The empty array of the partial
     * layout yields nothing.
     */
    private fun parsePgmExtenderProblem(bytes: IntArray): List<PgmExpanderProblem> = parseToBooleanList(bytes).let { list ->
        if (list.size < 4) return emptyList()
        list.subList(0, 4).mapIndexedNotNull { index, hasProblem ->
            if (hasProblem) PgmExpanderProblem(index) else null
        }
    }

    /**
     * Flags 4..9 are sector expanders, renumbered 0..5. At least ten flags are needed, which only
     * the two-byte complete-status range provides.
     */
    private fun parseSectorExtenderProblem(bytes: IntArray): List<SectorExpanderProblem> = parseToBooleanList(bytes).let { list ->
        if (list.size < 10) return emptyList()
        list.subList(4, 10).mapIndexedNotNull { index, hasProblem ->
            if (hasProblem) SectorExpanderProblem(index) else null
        }
    }

    /**
     * Keyboard tamper lives in flags 4..7, renumbered 0..3; flags 0..3 of this byte are not read.
     */
    private fun parseKeyboardTamper(statusByte: Int): List<KeyboardTamperProblem> = parseToBooleanList(statusByte).let { list ->
        if (list.size < 8) return emptyList()
        list.subList(4, 8).mapIndexedNotNull { index, hasProblem ->
            if (hasProblem) KeyboardTamperProblem(index) else null
        }
    }

    /**
     * Flags 0..3 map in order to siren wire cut, siren wire short circuit, telephone line cut and
     * event communication failure.
     */
    private fun parseMalfunctionWarning(statusByte: Int): List<AlarmProblem> {
        val problems = mutableListOf<AlarmProblem>()
        val bytes = parseToBooleanList(statusByte)
        val hasSirenWireCutProblem = bytes[0]
        val hasSirenWireShortCircuitProblem = bytes[1]
        val hasTelephoneLineCutProblem = bytes[2]
        val hasEventCommunicationProblem = bytes[3]
        if (hasSirenWireCutProblem) problems.add(SirenWireCutProblem())
        if (hasSirenWireShortCircuitProblem) problems.add(SirenWireShortCircuitProblem())
        if (hasTelephoneLineCutProblem) problems.add(TelephoneLineCutProblem())
        if (hasEventCommunicationProblem) problems.add(EventCommunicationProblem())
        return problems
    }

    /**
     * One problem per set flag, numbered by flag position with no offset.
     */
    private fun parseSectorTamper(bytes: IntArray): List<SectorTamperProblem> = parseToBooleanList(bytes).mapIndexedNotNull { index, hasProblem ->
        if (hasProblem) SectorTamperProblem(index) else null
    }

    private fun parseSectorShortCircuit(bytes: IntArray): List<SectorShortCircuitProblem> = parseToBooleanList(bytes).mapIndexedNotNull { index, hasProblem ->
        if (hasProblem) SectorShortCircuitProblem(index) else null
    }

    /**
     * The offset shifts sensor numbers: flag 2 with offset 16 becomes sensor 18.
     */
    private fun parseCommunicationSensorProblems(bytes: IntArray, offset: Int): List<CommunicationSensorProblem> = parseToBooleanList(bytes).mapIndexedNotNull { index, hasProblem ->
        if (hasProblem) CommunicationSensorProblem(index + offset) else null
    }

    /**
     * Same shifting as communication problems; the complete status parser passes 16.
     */
    private fun parseLowBatterySectorsBytes(bytes: IntArray, offset: Int): List<LowBatterySensorProblem> = parseToBooleanList(bytes).mapIndexedNotNull { index, hasProblem ->
        if (hasProblem) LowBatterySensorProblem(index + offset) else null
    }

    /**
     * Skips a 3-entry header and drops a trailer of 1 entry on 132-entry frames or 2 entries
     * otherwise. Example: 132 entries leave 128, so eight names. A final block shorter than 14
     * entries makes the slice throw.
     */
    fun parseSectorsNames(bytes: IntArray): List<String> {
        // A 132-entry frame is treated as the G2 format, which has a one-entry trailer.
        val isANMG2 = bytes.size == 132
        val lastIndex = bytes.size - if (isANMG2) 1 else 2
        if (lastIndex < 3) return emptyList()
        val sectorsBytes = bytes.copyOfRange(3, lastIndex)
        val sectorsNameList = mutableListOf<String>()
        // Each name takes a 16 byte block whose first 14 bytes are characters
        val lastBytesIndex = (0..<sectorsBytes.size step 16).lastOrNull() ?: -1
        // Each block's characters are mapped through `parseAlarmChars`, then cleaned and trimmed.
        if (lastBytesIndex >= 0) {
            for (byteIndex in (0..lastBytesIndex step 16)) {
                sectorsNameList.add(
                    buildString {
                        sectorsBytes.slice(byteIndex..byteIndex + 13).forEach { byte ->
                            append(byte.parseAlarmChars().toChar())
                        }
                    }.removeUnknownCharsWithLowerCase().trim(),
                )
            }
        }
        return sectorsNameList
    }

    /**
     * Partition counts per model. ANM and `AMT_1000_SMART` report zero, which also disables
     * partitions in `parsePartitionEnabled` only if the model's max count agrees.
     */
    private fun getNumberOfPartitions(model: AlarmModel?): Int {
        return when (model) {
            AlarmModel.ANM_24_NET, AlarmModel.ANM_24_NET_G2 -> 0
            AlarmModel.AMT_4010 -> 4
            AlarmModel.AMT_1000_SMART -> 0
            else -> 2
        }
    }

    /**
     * Sets the length of the default sector permissions and stay lists.
     */
    fun getNumberOfSectors(alarmModel: AlarmModel?) = when (alarmModel) {
        AlarmModel.ANM_24_NET, AlarmModel.ANM_24_NET_G2 -> 24
        AlarmModel.AMT_4010 -> 64
        else -> 48
    }

    /**
     * ANM models have 30 users, and every other model has 64.
     */
    fun getNumberOfUsers(alarmModel: AlarmModel) = when (alarmModel) {
        AlarmModel.ANM_24_NET, AlarmModel.ANM_24_NET_G2 -> 30
        else -> 64
    }

    /**
     * Same framing as `parseSectorsNames`, with 16-entry blocks per name.
     */
    fun parseUsersName(bytes: IntArray, page: Int, defaultNamePrefix: String): List<String> {
        val isANMG2 = bytes.size == 132
        val lastIndex = bytes.size - if (isANMG2) 1 else 2
        if (lastIndex < 3) return emptyList()
        val usersBytes = bytes.copyOfRange(3, lastIndex)
        val usersNameList = mutableListOf<String>()
        val lastBytesIndex = (0..<usersBytes.size step 16).lastOrNull() ?: -1
        if (lastBytesIndex >= 0) {
            for (byteIndex in (0..lastBytesIndex step 16)) {
                // Eight names per page: page 2, block 3 (`byteIndex` 32) gives user index 18.
                val userIndex = (byteIndex / 16) + (page * 8)
                usersNameList.add(
                    buildString {
                        usersBytes.slice(byteIndex..byteIndex + 13).forEach { byte ->
                            append(byte.parseAlarmChars().toChar())
                        }
                    }.removeUnknownCharsWithLowerCase().trim().run {
                        // Blank names are replaced by the prefix and the user index, for example
                        // "User 18" with prefix "User".
                        ifBlank { "$defaultNamePrefix $userIndex" }
                    },
                )
            }
        }
        return usersNameList
    }
}
