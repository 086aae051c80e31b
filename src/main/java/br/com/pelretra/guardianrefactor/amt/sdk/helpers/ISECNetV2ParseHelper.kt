/*
 * Turns integer-per-byte frames from an alarm panel, and from its Eletricfier variant, into
 * device, sector, partition, pgm, problem and name models. parseUserPermissions or
 * parseEletricfierUserPermissions builds an AlarmSDKUtil, which must then be passed to the
 * matching status parser. That AlarmSDKUtil carries sector and partition access, partition sector
 * lists, stay flags and pgms, and the status parser reads them on each status frame. Status
 * parsers drop 8 leading values and the trailing one, then read fixed offsets in that payload.
 * Name parsers cut a payload into fixed-width zones and decode each zone into a trimmed string;
 * picture and event accessors read raw frame positions.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.helpers

import android.annotation.SuppressLint
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import br.com.pelretra.guardianrefactor.amt.models.BatteryShortCircuitProblem
import br.com.pelretra.guardianrefactor.amt.models.CommunicationSensorProblem
import br.com.pelretra.guardianrefactor.amt.models.EventCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.InvertedOrMissingBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardLowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.KeyboardTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.LowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.LowBatterySensorProblem
import br.com.pelretra.guardianrefactor.amt.models.NoPowerGridProblem
import br.com.pelretra.guardianrefactor.amt.models.PgmTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.RepeaterCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.RepeaterLowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.RepeaterTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.SectorTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenCommunicationProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenLowBatteryProblem
import br.com.pelretra.guardianrefactor.amt.models.SirenTamperProblem
import br.com.pelretra.guardianrefactor.amt.models.TelephoneLineCutProblem
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.fixedSlice
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.parseAlarmChars
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.parseToBooleanList
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.removeUnknownCharsWithLowerCase
import br.com.pelretra.guardianrefactor.amt.sdk.extensions.to16BitsInt
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmDeviceInfo
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPartition
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPartitions
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPgm
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmSDKUtil
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmSector
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.sdk.models.PartialMode
import br.com.pelretra.guardianrefactor.amt.sdk.models.eletricfier.EletricfierDeviceInfo

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds no state of its own, so each call depends only on its arguments, apart from the string
 * resource read in parsePgmsNames. The lint suppression covers the SimpleDateFormat built without
 * a locale in parseTime.
 */
@SuppressLint("SimpleDateFormat")
object ISECNetV2ParseHelper {

    /**
     * A 144-value frame leaves a 135-value payload after parseStatusResponse strips it. That
     * covers every fixed offset parseStatusResponse reads except the pgm block, which has its own
     * length check.
     */
    const val STATUS_RESPONSE_MIN_LENGHT = 144

    private const val PACKAGE_FRAME_SIZE = 7
    /**
     * These offsets are raw frame positions, not payload positions. The picture number is at 10,
     * the fragment index at 12 and the fragment count at 13; picture data runs from 14 up to the
     * last value, which is dropped.
     */
    private const val PICTURE_INITIAL_INDEX = 14
    private const val PICTURE_NUMBER_INDEX = 10
    /**
     * The event index spans raw positions 8 and 9.
     */
    private const val EVENT_INITIAL_INDEX = 8
    private const val EVENT_FINAL_INDEX = 9
    private const val NUMBER_OF_FRAGMENTS_INDEX = 13
    private const val FRAGMENT_INDEX = 12

    /**
     * Builds the device snapshot from a status frame and the AlarmSDKUtil made by
     * parseUserPermissions. All offsets below are payload offsets, so payload index 20 is raw
     * index 28. partialMode is always STAY.
     */
    fun parseStatusResponse(bytes: IntArray, sdkUtil: AlarmSDKUtil): AlarmDeviceInfo {
        val responseBytes = bytes.copyOfRange(8, bytes.size - 1)
        val centralModelByte = responseBytes[0]
        val firmwareVersionBytes = responseBytes.copyOfRange(1, 4)
        val generalStateByte = responseBytes[20]
        // Six values are cut, but parseTime reads only the first five.
        val timeBytes = responseBytes.copyOfRange(64, 70)

        val centralModel = parseCentralModel(centralModelByte)
        val firmwareVersion = parseFirmwareVersion(firmwareVersionBytes)
        val date = parseTime(timeBytes)
        // Must run before parseAlarmPartitions, which looks up each partition's sector indices in
        // this list. Sectors the user cannot access are null here, so they drop out of the
        // partitions.
        val sectors = parseAlarmSectors(responseBytes, sdkUtil)
        val partitions = parseAlarmPartitions(responseBytes, sectors, sdkUtil)
        // The pgm flags end at payload index 138, so they are read only when the payload is longer
        // than 139 values, that is a raw frame of at least 149. Shorter frames return sdkUtil.pgms
        // with whatever state those objects already carry.
        val pgms = if (responseBytes.size > 139) {
            parsePgms(sdkUtil.pgms, responseBytes)
        } else {
            sdkUtil.pgms
        }
        // With partitions enabled, the overall state is merged from partitions 1..16. Otherwise it
        // comes from the general state byte, with the alarm flag from partition 0. partitionsList
        // always has 17 slots with slot 0 filled, so first() finds an element.
        val (generalState, isInAlarm) = if (partitions.isEnabled) {
            parsePartitionsGeneralState(generalStateByte, partitions.partitionsList)
        } else {
            parseGeneralState(generalStateByte, partitions.partitionsList.first())
        }
        val problems = parseAlarmProblems(responseBytes)

        return AlarmDeviceInfo(
            model = centralModel,
            cpuFirmwareVersion = firmwareVersion,
            time = date,
            sectors = sectors,
            partitions = partitions,
            pgms = pgms,
            generalState = generalState,
            isInAlarm = isInAlarm,
            partialMode = PartialMode.STAY,
            alarmProblems = problems
        )
    }

    /**
     * Copies the activated, low-battery and communication-error flags from payload 137..138,
     * 119..120 and 87..88 onto each pgm by list position. Objects are changed in place through
     * apply, so the AlarmPgm instances inside sdkUtil change too and the returned list shares
     * them. Null slots stay null. Each flag list must be at least as long as pgms, or indexing
     * throws.
     */
    private fun parsePgms(
        pgms: List<AlarmPgm?>,
        responseBytes: IntArray
    ): List<AlarmPgm?> {
        val pgmsActivated = responseBytes.copyOfRange(137, 139)
            .parseToBooleanList()
        val pgmsLowBattery = responseBytes.copyOfRange(119, 121)
            .parseToBooleanList()
        val pgmsCommunicationError = responseBytes.copyOfRange(87, 89)
            .parseToBooleanList()


        return pgms.mapIndexed { index, pgm ->
            pgm?.apply {
                activated = pgmsActivated[index]
                hasLowBattery = pgmsLowBattery[index]
                hasCommunicationError = pgmsCommunicationError[index]
            }
        }
    }

    /**
     * Strips 9 leading values and the trailing one and always returns 16 slots. Slot i is null
     * when payload value i is 0xFF and a new AlarmPgm(i) otherwise, so a payload starting [0x00,
     * 0xFF] gives a pgm at 0 and null at 1. The payload must hold at least 16 values.
     */
    fun parseAlarmPgm(bytes: IntArray): List<AlarmPgm?> {
        val pgmBytes = bytes.copyOfRange(9, bytes.size - 1)
        return Array<AlarmPgm?>(16) {
            if (pgmBytes[it] != 0xFF) {
                AlarmPgm(it)
            } else {
                null
            }
        }.toList()
    }

    /**
     * Reads flags 5, 6 and 7 of the byte's flag list. Flags 5 and 6 together give ACTIVATED, 5
     * alone gives PARTIAL, and 6 alone or neither gives DEACTIVATED. Flag 7 then turns any
     * non-deactivated result into STAY, so flags 5 and 7 give STAY while flags 6 and 7 stay
     * DEACTIVATED.
     */
    private fun parseAlarmState(alarmStateByte: Int): AlarmState {
        val isOn = alarmStateByte.parseToBooleanList()
        val isInStayMode = isOn[7]
        val state: AlarmState = when {
            isOn.subList(5, 7).all { it } -> AlarmState.ACTIVATED
            isOn[5] -> AlarmState.PARTIAL
            else -> AlarmState.DEACTIVATED
        }
        return if (isInStayMode && state != AlarmState.DEACTIVATED) {
            AlarmState.STAY
        } else {
            state
        }
    }

    /**
     * The state comes from the byte, but the alarm flag comes only from the first partition; a
     * null partition counts as not in alarm.
     */
    private fun parseGeneralState(
        generalStateByte: Int,
        firstPartitionInfo: AlarmPartition?
    ): Pair<AlarmState, Boolean> {
        val generalState = parseAlarmState(generalStateByte)
        val isInAlarm = firstPartitionInfo?.isInAlarm ?: false

        return generalState to isInAlarm
    }

    /**
     * When any partition past 0 exists, merges partitions 1..16, ignoring partition 0's state but
     * ORing in its alarm flag. All STAY gives STAY, all ACTIVATED gives ACTIVATED, and none in
     * either state gives DEACTIVATED. Any other mix, such as one STAY with one ACTIVATED, or one
     * ACTIVATED with one DEACTIVATED, gives PARTIAL. With no partitions past 0 it falls back to
     * parseGeneralState on the byte. The list must be non-empty for subList.
     */
    private fun parsePartitionsGeneralState(
        generalStateByte: Int,
        partitions: List<AlarmPartition?>
    ): Pair<AlarmState, Boolean> {
        val mainPartition = partitions.getOrNull(0)//partition 01
        val otherPartitions = partitions.subList(1, partitions.size).filterNotNull()//partition 02-16
        val isMainPartitiontInAlarm = mainPartition?.isInAlarm ?: false
        return if (otherPartitions.isNotEmpty()) {
            val allStates = otherPartitions.map { it.state }
            val mergedGeneralState = when {
                allStates.all { it == AlarmState.STAY } -> AlarmState.STAY
                allStates.all { it == AlarmState.ACTIVATED } -> AlarmState.ACTIVATED
                !allStates.contains(AlarmState.ACTIVATED) && !allStates.contains(AlarmState.STAY) -> AlarmState.DEACTIVATED
                else -> AlarmState.PARTIAL
            }
            val isInAlarm = otherPartitions.map { it.isInAlarm}.contains(true)
            mergedGeneralState to (isMainPartitiontInAlarm || isInAlarm)
        } else {
            parseGeneralState(generalStateByte, partitions.first())
        }
    }

    private fun parseCentralModel(centralModelByte: Int): AlarmModel? = AlarmModel.from(centralModelByte)

    /**
     * Joins the three values in decimal with dots, so [2, 1, 5] becomes 2.1.5; fewer than three
     * values give null.
     */
    private fun parseFirmwareVersion(firmwareVersionBytes: IntArray): String? = firmwareVersionBytes.getOrNull(0).let {
        firmwareVersionBytes.getOrNull(1).let { two ->
            firmwareVersionBytes.getOrNull(2).let { three ->
                if (it == null || two == null || three == null) {
                    null
                } else {
                    "$it.$two.$three"
                }
            }
        }
    }

    /**
     * Takes flag 4 of the first value in the range; an empty range or a short flag list gives
     * false.
     */
    private fun parsePartitionEnabled(resourcesBytes: IntArray): Boolean = resourcesBytes.getOrNull(0)?.let {
        val bits = it.parseToBooleanList()
        bits.getOrNull(4) ?: false
    } ?: false

    private fun parsePartitionsActivated(partitionsBytes: IntArray): List<Boolean> = partitionsBytes.map { it.parseToBooleanList().getOrNull(7) ?: false }

    /**
     * Builds the text from day at 0, month at 1, year at 2 plus 2000, hour at 3 and minute at 4;
     * seconds are not read. The formatter uses the default time zone and is lenient, so
     * out-of-range fields roll over instead of failing.
     */
    private fun parseTime(timeBytes: IntArray): Date = SimpleDateFormat("yyyy/M/d H:m").parse("${timeBytes[2] + 2000}/${timeBytes[1]}/${timeBytes[0]} ${timeBytes[3]}:${timeBytes[4]}")

    /**
     * Flag 0 marks the partition armed and flag 1 marks stay; flag 2 becomes isInAlarm. Stay wins
     * over armed, so only STAY, ACTIVATED or DEACTIVATED come out. Sector indices are looked up in
     * sectors, and null entries for inaccessible sectors are dropped. A null index array gives no
     * sectors, and an index past the end of sectors throws.
     */
    private fun parsePartitions(
        id: Int,
        partitionStatusByte: Int,
        partitionSectors: IntArray?,
        sectors: List<AlarmSector?>
    ): AlarmPartition {
        val bits = partitionStatusByte.parseToBooleanList()
        val isActivated = bits.getOrNull(0)
        val isInStayMode = bits.getOrNull(1)
        val isInForcedMode = bits.getOrNull(2) ?: false
        val state = when {
            isInStayMode == true -> AlarmState.STAY
            isActivated == true -> AlarmState.ACTIVATED
            else -> AlarmState.DEACTIVATED
        }
        val partitionSectorsList = partitionSectors?.toList()?.mapNotNull {
            sectors[it]
        }.orEmpty()
        return AlarmPartition(
            index = id,
            state = state,
            sectors = partitionSectorsList,
            isInAlarm = isInForcedMode
        )
    }

    /**
     * Builds one entry per sectorPermissions position, null where the user has no access. Each
     * flag block is 8 payload values, and hasCommunicationError is the inverse of the registered
     * flag. The 73..80 block feeds isViolated and is read again by parseAlarmProblems as sensor
     * communication problems. Block 105..112 likewise feeds hasLowBattery and the sensor
     * low-battery problems. sectorsWithStay and every flag list must be at least as long as
     * sectorPermissions.
     */
    private fun parseAlarmSectors(
        payloadBytes: IntArray,
        sdkUtil: AlarmSDKUtil
    ): List<AlarmSector?> {
        val alarmSectorsDisabled =
            payloadBytes.copyOfRange(38, 46).parseToBooleanList() // ajustado devido ao offset de 8
        val alarmSectorsRegistered =
            payloadBytes.copyOfRange(46, 54).parseToBooleanList() // ajustado devido ao offset de 8
        val alarmSectorsBypassed =
            payloadBytes.copyOfRange(54, 62).parseToBooleanList() // ajustado devido ao offset de 8
        val stuckSectors = payloadBytes.copyOfRange(73, 81).parseToBooleanList()
        val excludedSectors = payloadBytes.copyOfRange(105, 113).parseToBooleanList()
        val sectorsWithStay = sdkUtil.sectorsWithStay
        val sectorPermissions = sdkUtil.sectorPermissions
        return sectorPermissions.mapIndexed { index, haveAccess ->
            if (haveAccess) {
                AlarmSector(
                    index = index,
                    hasCommunicationError = !alarmSectorsRegistered[index],
                    isBypassed = alarmSectorsBypassed[index],
                    isOpen = alarmSectorsDisabled[index],
                    stayEnabled = sectorsWithStay[index],
                    isViolated = stuckSectors[index],
                    hasLowBattery = excludedSectors[index],
                )
            } else {
                null
            }
        }
    }

    /**
     * Partition 0 always comes from payload value 21, whatever the enabled flag says. Partitions
     * 1..16 come from values 22..37 only when the enabled flag is set and the user has permission.
     * The permission and status lists are offset by one from the slot, so partitionPermissions[0]
     * guards slot 1. Unfilled slots stay null, and the result always has 17 slots.
     * allPartitionsSectors is indexed by slot, 0..16.
     */
    private fun parseAlarmPartitions(
        payloadBytes: IntArray,
        sectors: List<AlarmSector?>,
        sdkUtil: AlarmSDKUtil
    ): AlarmPartitions {
        val partitionEnabledBytes = payloadBytes.copyOfRange(4, 6)
        val partitionActivatedBytes = payloadBytes[21]
        val partitionsStatusBytes = payloadBytes.copyOfRange(22, 38)
        val partitionPermissions = sdkUtil.partitionPermissions
        val allPartitionsSectors = sdkUtil.partitionSectors
        val isEnabled = parsePartitionEnabled(partitionEnabledBytes)
        val partitions = arrayOfNulls<AlarmPartition?>(17)
        partitions[0] = parsePartitions(
            id = 0, // por padrão, esse indice é 0 (partição default: 01 no aplicativo e no teclado virtual)
            partitionStatusByte = partitionActivatedBytes,
            sectors = sectors,
            partitionSectors = allPartitionsSectors[0]
        )
        if (isEnabled) {
            partitionsStatusBytes.forEachIndexed { partitionIndex, status ->
                val index = partitionIndex + 1
                if (partitionPermissions[partitionIndex]) {
                    partitions[index] = parsePartitions(
                        id = index,
                        partitionStatusByte = status,
                        sectors = sectors,
                        partitionSectors = allPartitionsSectors[index]
                    )
                }
            }
        }
        return AlarmPartitions(
            isEnabled = isEnabled,
            supportStayMode = true,
            partitionsList = partitions.toList()
        )
    }

    /**
     * Builds the AlarmSDKUtil that parseStatusResponse later needs. The status frame drops 8
     * leading values and the trailing one, while the stay frame drops 9. Sector access comes from
     * payload 12..19. With partitions disabled, all 16 partition permissions are false, and only
     * slot 0 gets a sector list, holding every accessible sector.
     */
    fun parseUserPermissions(
        statusBytes: IntArray,
        partitionsBytes: IntArray,
        stayBytes: IntArray,
        pgmList: List<AlarmPgm>
    ): AlarmSDKUtil {
        val responseBytes = statusBytes.copyOfRange(8, statusBytes.size - 1)
        val isPartitionEnabled = parsePartitionEnabled(responseBytes.copyOfRange(4, 6))
        val sectorsPermissions = responseBytes.copyOfRange(12, 20).parseToBooleanList()
        val sectorsWithStay = stayBytes.copyOfRange(9, stayBytes.size-1).parseToBooleanList()
        val (partitionsPermissions, partitionsSectors) = if (!isPartitionEnabled) {
            val defaultPartitionsPermissions = List(16) { false } // partitions 2-16 are false
            defaultPartitionsPermissions to parseDefaultPartitionsSectors(
                userSectors = sectorsPermissions
            )
        } else {
            // Permission i guards partition slot i + 1, both here and in parseAlarmPartitions.
            val partitionPermissions = responseBytes.copyOfRange(8, 10).parseToBooleanList()
            partitionPermissions to parsePartitionsSectors(
                responseBytes = partitionsBytes,
                partitionPermissions = partitionPermissions,
                sectorsPermissions = sectorsPermissions
            )
        }

        return AlarmSDKUtil(
            sectorPermissions = sectorsPermissions,
            partitionPermissions = partitionsPermissions,
            partitionSectors = partitionsSectors,
            false,
            sectorsWithStay = sectorsWithStay,
            pgms = pgmList
        )
    }


    fun parseSectorsNames(
        bytes: IntArray,
        model: AlarmModel,
    ): List<String> {
        // Start and end depend on the model; see getInitialIndexOfRange and
        // getChecksumDecrementValue.
        val sectorsNamesBytes = bytes.copyOfRange(
            getInitialIndexOfRange(model),
            (bytes.size - getChecksumDecrementValue(model))
        )
        val sectorName = mutableListOf<String>()
        // each name takes a 15-byte zone whose first byte is skipped
        for (zoneStart in sectorsNamesBytes.indices step 15) {
            // The zone starting at 15 reads values 16..29. One name is produced per started zone,
            // so a 120-value range gives 8 names; blank names stay empty strings.
            val rangeNameBytes =
                sectorsNamesBytes
                    .fixedSlice((zoneStart + 1)..(zoneStart + 14))
                    .map {
                        it.parseAlarmChars().toChar()
                    }.toCharArray()
            val rangeMessage = String(rangeNameBytes)
            val newName = rangeMessage
                .removeUnknownCharsWithLowerCase()
                .trim()
            sectorName.add(newName)
        }
        return sectorName
    }

    /**
     * Drops 9 leading values and the trailing one, then reads back-to-back 14-value zones with no
     * skipped byte. slice needs every zone wholly inside the payload, so the payload length must
     * be a multiple of 14. A blank name becomes the control string formatted with its 1-based
     * position, so a blank third zone uses 3.
     */
    fun parsePgmsNames(bytes: IntArray): List<String> {
        val namePgmPayload = bytes.copyOfRange(9, bytes.size - 1)
        var indexName = 1
        val pgmsNames = mutableListOf<String>()
        // each name takes a 14-byte zone
        for (zoneStart in namePgmPayload.indices step 14) {
            val rangeNameBytes = namePgmPayload
                .slice(zoneStart..(zoneStart + 13))
                .map {
                    it.parseAlarmChars().toChar()
                }
                .toCharArray()
            val name = String(rangeNameBytes).removeUnknownCharsWithLowerCase().trim()
            val newName = name.ifEmpty {
                GuardianApplication.applicationContext().resources.getString(
                    R.string.control, indexName
                )
            }
            // indexName - 1 always equals the current list size, so this insert appends.
            pgmsNames.add(indexName - 1, newName)
            indexName += 1
        }
        return pgmsNames
    }

    /**
     * Only slot 0 gets a list, holding the indices of accessible sectors, so [true, false, true]
     * gives [0, 2]. Slots 1..16 stay null, matching the all-false partition permissions.
     */
    private fun parseDefaultPartitionsSectors(userSectors: List<Boolean>): List<IntArray?> {
        val defaultPartitions = arrayOfNulls<IntArray?>(17)
        defaultPartitions[0] = userSectors.mapIndexedNotNull { index, haveAccess ->
            if (haveAccess) {
                index
            } else {
                null
            }
        }.toIntArray()
        return defaultPartitions.toList()
    }

    /**
     * Each payload position is a sector, and its value is the partition that sector belongs to.
     * Slot 0 is always a list; slot i + 1 is a list only when partitionPermissions[i] is true. A
     * sector is added when its partition slot exists and the user can access it. For payload [0,
     * 2, 2] with only partitionPermissions[1] true and all sectors accessible, slot 0 gets [0] and
     * slot 2 gets [1, 2].
     */
    private fun parsePartitionsSectors(
        responseBytes: IntArray,
        partitionPermissions: List<Boolean>,
        sectorsPermissions: List<Boolean>
    ): List<IntArray?> {
        val payloadBytes = responseBytes.copyOfRange(9, responseBytes.size -1)//discard the frame type and chk
        // index 0 is the default partition, always present
        val associatedPartitions: MutableList<MutableList<Int>?> = mutableListOf(mutableListOf())
        partitionPermissions.forEach {
            associatedPartitions.add(
                if (it) {
                    mutableListOf()
                } else {
                    null
                }
            )
        }
        // Partition values past the last slot are skipped by getOrNull.
        payloadBytes.forEachIndexed { sectorIndex, partitionIndex ->
            val partitionsList = associatedPartitions.getOrNull(partitionIndex)
            if (partitionsList != null && sectorsPermissions.getOrNull(sectorIndex) == true) {
                partitionsList.add(sectorIndex)
            }
        }
        return associatedPartitions.map { it?.toIntArray() }
    }

    /**
     * Cuts the problem blocks from the status payload and concatenates their problems in a fixed
     * order, general troubles first and sensor problems last. Each problem's index is the flag's
     * position within its own block. The 87..88 block is not read here; parsePgms uses it.
     */
    private fun parseAlarmProblems(responseBytes: IntArray): List<AlarmProblem> {
        val generalTroubles = responseBytes.copyOfRange(71, 73)
        val keyboardsCommunicationGliches = responseBytes.copyOfRange(81, 83)
        val sirensCommunicationGliches = responseBytes.copyOfRange(83, 85)
        val repeatersCommunicationGliches = responseBytes.copyOfRange(85, 87)
        val sectorsTampers = responseBytes.copyOfRange(89, 97)
        val keyboardsTampers = responseBytes.copyOfRange(97, 99)
        val sirensTampers = responseBytes.copyOfRange(99, 101)
        val repeatersTampers = responseBytes.copyOfRange(101, 103)
        val pgmsTampers = responseBytes.copyOfRange(103, 105)
        val keyboardsLowBattery = responseBytes.copyOfRange(113, 115)
        val sirensLowBattery = responseBytes.copyOfRange(115, 117)
        val repeatersLowBattery = responseBytes.copyOfRange(117, 119)
        val sensorsCommunicationGliches = responseBytes.copyOfRange(73, 81)
        val sensorseLowBattery = responseBytes.copyOfRange(105, 113)
        return parseGeneralTroubles(generalTroubles) +
                parseKeyboardCommunicationProblems(keyboardsCommunicationGliches) +
                parseSirenCommunicationProblems(sirensCommunicationGliches) +
                parseRepeaterCommunicationProblems(repeatersCommunicationGliches) +
                parseSectorTamperProblems(sectorsTampers) +
                parseKeyboardTamperProblems(keyboardsTampers) +
                parseSirenTamperProblems(sirensTampers) +
                parseRepeaterTamperProblems(repeatersTampers) +
                parsePgmTamperProblems(pgmsTampers) +
                parseKeyboardLowBatteryProblems(keyboardsLowBattery) +
                parseSirenLowBatteryProblems(sirensLowBattery) +
                parseRepeaterLowBatteryProblems(repeatersLowBattery) +
                parseCommunicationSensorProblems(sensorsCommunicationGliches) +
                parseLowBatterySensorProblems(sensorseLowBattery)
    }

    /**
     * Only flags 0..5 of the two values are read. Each set flag adds one problem, in flag order,
     * and the remaining flags are ignored.
     */
    private fun parseGeneralTroubles(responseBytes: IntArray): List<AlarmProblem> {
        val problems = mutableListOf<AlarmProblem>()
        val bits = responseBytes.parseToBooleanList()

        if (bits[0]) {
            problems.add(NoPowerGridProblem())
        }
        if (bits[1]) {
            problems.add(LowBatteryProblem())
        }
        if (bits[2]) {
            problems.add(InvertedOrMissingBatteryProblem())
        }
        if (bits[3]) {
            problems.add(BatteryShortCircuitProblem())
        }
        if (bits[4]) {
            problems.add(TelephoneLineCutProblem())
        }
        if (bits[5]) {
            problems.add(EventCommunicationProblem())
        }

        return problems
    }

    /**
     * Each set flag at zero-based position i becomes one problem with index i, so flags set at 0
     * and 3 give problems 0 and 3. The parsers below follow the same pattern for their own device
     * kind and block.
     */
    private fun parseKeyboardCommunicationProblems(
        responseBytes: IntArray
    ): List<KeyboardCommunicationProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                KeyboardCommunicationProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 83..84 by parseAlarmProblems.
     */
    private fun parseSirenCommunicationProblems(
        responseBytes: IntArray
    ): List<SirenCommunicationProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                SirenCommunicationProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 85..86.
     */
    private fun parseRepeaterCommunicationProblems(
        responseBytes: IntArray
    ): List<RepeaterCommunicationProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                RepeaterCommunicationProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 89..96, so sector indices span this whole 8-value block.
     */
    private fun parseSectorTamperProblems(
        responseBytes: IntArray
    ): List<SectorTamperProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                SectorTamperProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 97..98.
     */
    private fun parseKeyboardTamperProblems(
        responseBytes: IntArray
    ): List<KeyboardTamperProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                KeyboardTamperProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 99..100.
     */
    private fun parseSirenTamperProblems(
        responseBytes: IntArray
    ): List<SirenTamperProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                SirenTamperProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 101..102.
     */
    private fun parseRepeaterTamperProblems(
        responseBytes: IntArray
    ): List<RepeaterTamperProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                RepeaterTamperProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 103..104.
     */
    private fun parsePgmTamperProblems(
        responseBytes: IntArray
    ): List<PgmTamperProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                PgmTamperProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 113..114.
     */
    private fun parseKeyboardLowBatteryProblems(
        responseBytes: IntArray
    ): List<KeyboardLowBatteryProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                KeyboardLowBatteryProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 115..116.
     */
    private fun parseSirenLowBatteryProblems(
        responseBytes: IntArray
    ): List<SirenLowBatteryProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                SirenLowBatteryProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 117..118.
     */
    private fun parseRepeaterLowBatteryProblems(
        responseBytes: IntArray
    ): List<RepeaterLowBatteryProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                RepeaterLowBatteryProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 73..80, the same block that parseAlarmSectors reads for isViolated.
     */
    private fun parseCommunicationSensorProblems(
        responseBytes: IntArray
    ): List<CommunicationSensorProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                CommunicationSensorProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Fed payload 105..112, the same block that parseAlarmSectors reads for hasLowBattery.
     */
    private fun parseLowBatterySensorProblems(
        responseBytes: IntArray
    ): List<LowBatterySensorProblem> {
        val bits = responseBytes.parseToBooleanList()
        return bits.mapIndexedNotNull { index, isProblem ->
            if (isProblem) {
                LowBatterySensorProblem(index)
            } else {
                null
            }
        }
    }

    /**
     * Uses the same zones and model-dependent bounds as parseSectorsNames. A blank name becomes
     * the prefix plus the zero-based zone number, so the zone starting at 30 gives the prefix
     * followed by 2.
     */
    fun parseUsersName(
        bytes: IntArray,
        model: AlarmModel,
        defaultNamePrefix: String,
    ): List<String> {
        val usersNamesBytes = bytes.copyOfRange(
            getInitialIndexOfRange(model),
            (bytes.size - getChecksumDecrementValue(model))
        )
        val usersNames = mutableListOf<String>()
        // each name takes a 15-byte zone whose first byte is skipped
        for (zoneStart in usersNamesBytes.indices step 15) {
            val userIndex = zoneStart / 15
            val rangeNameBytes =
                usersNamesBytes
                    .fixedSlice((zoneStart + 1)..(zoneStart + 14))
                    .map {
                        it.parseAlarmChars().toChar()
                    }.toCharArray()
            val rangeMessage = String(rangeNameBytes)
            val newName = rangeMessage
                .removeUnknownCharsWithLowerCase()
                .trim()
                .ifBlank {
                    "$defaultNamePrefix $userIndex"
                }
            usersNames.add(newName)
        }
        return usersNames
    }

    /**
     * Combines raw positions 8 and 9 into one number with to16BitsInt.
     */
    fun parseEventIndex(response: IntArray) = response.slice(EVENT_INITIAL_INDEX..EVENT_FINAL_INDEX).to16BitsInt()

    fun parsePictureNumber(response: IntArray) = response[PICTURE_NUMBER_INDEX]

    fun parseFragmentIndex(response: IntArray) = response[FRAGMENT_INDEX]

    fun parseNumOfFragments(response: IntArray) = response[NUMBER_OF_FRAGMENTS_INDEX]

    /**
     * toByte keeps only the low 8 bits, so 255 becomes -1; the frame's last value is dropped.
     */
    fun parsePicturePayload(response: IntArray) = response
        .copyOfRange(PICTURE_INITIAL_INDEX, response.size - 1)
        .map {
            it.toByte()
        }

    /**
     * For ANM_24_NET and ANM_24_NET_G2, name data starts at raw position 10; for every other model
     * it starts at 8.
     */
    private fun getInitialIndexOfRange(alarmModel: AlarmModel) = when (alarmModel) {
        AlarmModel.ANM_24_NET, AlarmModel.ANM_24_NET_G2 -> 10
        else -> 8
    }

    /**
     * Sets how many trailing values are dropped from name frames: 2 for the ANM_24_NET models, 1
     * otherwise.
     */
    private fun getChecksumDecrementValue(alarmModel: AlarmModel) = when (alarmModel) {
        AlarmModel.ANM_24_NET, AlarmModel.ANM_24_NET_G2 -> 2
        else -> 1
    }

    /**
     * Builds the AlarmSDKUtil for the Eletricfier variant from the flags of payload value 7. Flag
     * 1 or 2 gives partition access; flag 3 makes partitionPermissions [true] instead of empty;
     * flag 6 sets panicPermission. With partition access, value 12's flags go into
     * sectorPermissions, which parseEletricfierAlarmSectors uses to pick sectors. Otherwise
     * sectorPermissions is empty, and no sectors appear outside the first connection. Value 10's
     * flags go into sectorsWithStay and become each sector's stayEnabled.
     */
    fun parseEletricfierUserPermissions(
        statusBytes: IntArray,
    ): AlarmSDKUtil {
        val responseBytes = statusBytes.copyOfRange(8, statusBytes.size - 1)
        val partitionPermissions = responseBytes[7].parseToBooleanList()
        val havePartitionAccess = partitionPermissions[1] || partitionPermissions[2]
        val isPgmEnabled = partitionPermissions[3]
        val havePauAccess = partitionPermissions[6]
        val pgmsPermissions = if (havePartitionAccess) {
            responseBytes[12].parseToBooleanList()
        } else
            emptyList()
        val panicPermission: List<Boolean> = if (isPgmEnabled) {
            listOf(true)
        } else {
            emptyList()
        }
        val eletricFierPermissions = responseBytes[10].parseToBooleanList()
        return AlarmSDKUtil(
            sectorPermissions = pgmsPermissions,//reutiliza parâmetro
            partitionPermissions = panicPermission,//reutiliza parâmetro
            partitionSectors = emptyList(),
            false,
            sectorsWithStay = eletricFierPermissions,//reutiliza parâmetro
            pgms = emptyList(),
            panicPermission = havePauAccess
        )
    }


    /**
     * Builds an EletricfierDeviceInfo from a status frame. It reads the Eletricfier state at
     * payload 22, the alarm state at 23, and the receiver state at 70, right after the time block.
     * eletricfierPermission is true whenever partitionPermissions is non-empty. Partitions, mac
     * and centralHasProblem are always null, and isFirmwareSupported is always true.
     */
    fun parseEletricfierStatusResponse(
        bytes: IntArray,
        sdkUtil: AlarmSDKUtil,
        isFirstConnection: Boolean = false
    ): AlarmDeviceInfo {
        val responseBytes = bytes.copyOfRange(8, bytes.size - 1)
        val centralModelByte = responseBytes[0]
        val firmwareVersionBytes = responseBytes.copyOfRange(1, 4)
        val generalEletricfierStateByte = responseBytes[22]
        val generalAlarmStateByte = responseBytes[23]
        val receptorStateByte = responseBytes[70]
        val timeBytes = responseBytes.copyOfRange(64, 70)

        val centralModel = parseCentralModel(centralModelByte)
        val firmwareVersion = parseFirmwareVersion(firmwareVersionBytes)
        val date = parseTime(timeBytes)
        // With isFirstConnection set, sectors 0..7 and both pgms are built regardless of
        // permissions.
        val sectors = parseEletricfierAlarmSectors(responseBytes, sdkUtil, isFirstConnection)
        // parseEletricfierPgms reads payload value 148, so the payload needs at least 149 values,
        // that is a raw frame of at least 158.
        val pgms = parseEletricfierPgms(responseBytes, isFirstConnection)
        val (generalState, isInAlarm) = parseEletricfierAlarmState(generalAlarmStateByte, receptorStateByte)
        val (eletricState, iseletricAlarm) = parseEletricfierState(generalEletricfierStateByte)
        val haveAccessToPartitions = sdkUtil.partitionPermissions.isNotEmpty()
        val problems = parseAlarmProblems(responseBytes)
        return EletricfierDeviceInfo(
            eletricfierState = eletricState,
            isEletricfierTriggered = iseletricAlarm,
            eletricfierPermission = haveAccessToPartitions,
            partitions = null,
            model = centralModel,
            cpuFirmwareVersion = firmwareVersion,
            isFirmwareSupported = true,
            mac = null,
            time = date,
            sectors = sectors,
            centralHasProblem = null,
            pgms = pgms,
            generalState = generalState,
            isInAlarm = isInAlarm,
            partialMode = PartialMode.STAY,
            alarmProblems = problems,
            panicPermission = sdkUtil.panicPermission
        )
    }

    /**
     * Each flag list comes from a single payload value rather than an 8-value block, and
     * isViolated is always false. With the flag set, exactly 8 sectors are built without checking
     * permissions, so sectorsWithStay needs at least 8 entries. Otherwise there is one entry per
     * sectorPermissions position, null where access is false.
     */
    private fun parseEletricfierAlarmSectors(
        payloadBytes: IntArray,
        sdkUtil: AlarmSDKUtil,
        receiverPelretraPanicButton: Boolean = false
    ): List<AlarmSector?> {
        val alarmSectorsDisabled =
            payloadBytes[38].parseToBooleanList()
        val alarmSectorsRegistered =
            payloadBytes[46].parseToBooleanList()
        val alarmSectorsBypassed =
            payloadBytes[54].parseToBooleanList()
        val excludedSectors = payloadBytes[105].parseToBooleanList()
        val sectorsWithStay = sdkUtil.sectorsWithStay
        return if (receiverPelretraPanicButton) {
            val sectors = mutableListOf<AlarmSector?>()
            for (index in 0..7) {
                sectors.add(
                    AlarmSector(
                        index = index,
                        hasCommunicationError = !alarmSectorsRegistered[index],
                        isBypassed = alarmSectorsBypassed[index],
                        isOpen = alarmSectorsDisabled[index],
                        stayEnabled = sectorsWithStay[index],
                        isViolated = false,
                        hasLowBattery = excludedSectors[index],
                    )
                )
            }
            sectors
        } else {
            val sectorPermissions = sdkUtil.sectorPermissions
            return sectorPermissions.mapIndexed { index, haveAccess ->
                if (haveAccess) {
                    AlarmSector(
                        index = index,
                        hasCommunicationError = !alarmSectorsRegistered[index],
                        isBypassed = alarmSectorsBypassed[index],
                        isOpen = alarmSectorsDisabled[index],
                        stayEnabled = sectorsWithStay[index],
                        isViolated = false,
                        hasLowBattery = excludedSectors[index],
                    )
                } else {
                    null
                }
            }
        }
    }

    /**
     * Flags 4 and 5 of payload value 7 mark the two pgms enabled; value 137 gives the on flags and
     * value 148 the permission flags. With the flag set, both pgms are built regardless of enabled
     * or permission. Otherwise pgm i is kept only when both flags are set, and kept pgms keep
     * their position as index. So if only the second qualifies, the list holds one pgm with index
     * 1. Low battery and communication error are always false.
     */
    private fun parseEletricfierPgms(
        payloadBytes: IntArray,
        receiverPelretraPanicButton: Boolean
    ): List<AlarmPgm> {
        val eletricsEnabled = payloadBytes[7].parseToBooleanList().slice(4..5)//devido ao offset
        val eletricsIsOn = payloadBytes[137].parseToBooleanList()//devido ao offset
        val eletricsPermissions = payloadBytes[148].parseToBooleanList()//devido ao offset
        val ePgms = mutableListOf<AlarmPgm>()
        if (receiverPelretraPanicButton) {
            for (index in 0..1) {
                ePgms.add(
                    AlarmPgm(
                        index = index,
                        activated = eletricsIsOn[index],
                        hasLowBattery = false,
                        hasCommunicationError =false
                    )
                )
            }
        } else {
            for (index in eletricsEnabled.indices) {
                if(eletricsEnabled[index] && eletricsPermissions[index]){
                    ePgms.add(
                        AlarmPgm(
                            index = index,
                            activated = eletricsIsOn[index],
                            hasLowBattery = false,
                            hasCommunicationError = false
                        )
                    )
                }
            }
        }
        return ePgms
    }

    /**
     * Flag 0 arms, flag 1 means stay and flag 2 means alarm; a receiver byte equal to exactly 1
     * also means alarm. Stay counts only when armed, so flags 0 and 1 give STAY while flag 1 alone
     * gives DEACTIVATED.
     */
    private fun parseEletricfierAlarmState(
        generalAlarmStateByte: Int,
        generalReceptorStateByte: Int
    ): Pair<AlarmState, Boolean> {
        val generalAlarmState = generalAlarmStateByte.parseToBooleanList()
        val isActivated = generalAlarmState[0]
        val inStayMode = generalAlarmState[1]
        val isInAlarm = generalAlarmState[2] || generalReceptorStateByte == 1
        val state = when {
            !isActivated -> AlarmState.DEACTIVATED
            isActivated && inStayMode -> AlarmState.STAY
            isActivated -> AlarmState.ACTIVATED
            else -> AlarmState.DEACTIVATED
        }

        return Pair(state, isInAlarm)
    }

    /**
     * Only flag 0 (ACTIVATED or DEACTIVATED) and flag 2 (triggered) are read, so this never yields
     * STAY or PARTIAL.
     */
    private fun parseEletricfierState(
        generalEletricfierStateByte: Int
    ): Pair<AlarmState, Boolean> {
        val generalEletricfierState = generalEletricfierStateByte.parseToBooleanList()
        val isActivated = generalEletricfierState[0]
        val state = if (isActivated) {
            AlarmState.ACTIVATED
        } else {
            AlarmState.DEACTIVATED
        }
        val isInAlarm = generalEletricfierState[2]

        return state to isInAlarm
    }

    /**
     * Names start at raw position 12, and the trailing value is dropped. Each 16-value zone gives
     * 14 characters from its positions 1..14, so the zone's last value is never read. Blank names
     * stay empty.
     */
    fun parseEletricfierSectorsNames(bytes: IntArray): List<String> {
        val fixedSectorsNamesBytes = bytes.copyOfRange(
            12,
            (bytes.size - 1)
        )
        val fixedSectorName = mutableListOf<String>()
        // each name takes a 16-byte zone whose first byte is skipped
        for (zoneStart in fixedSectorsNamesBytes.indices step 16) {
            val rangeNameBytes =
                fixedSectorsNamesBytes
                    .fixedSlice((zoneStart + 1)..(zoneStart + 14))
                    .map {
                        it.parseAlarmChars().toChar()
                    }.toCharArray()
            val rangeMessage = String(rangeNameBytes)
            val newName = rangeMessage
                .removeUnknownCharsWithLowerCase()
                .trim()
            fixedSectorName.add(newName)
        }
        return fixedSectorName
    }

    /**
     * Uses the same layout as parseEletricfierSectorsNames, but blank names fall back to the
     * prefix plus the zero-based user number.
     */
    fun parseEletricfierUsersNames(bytes: IntArray, defaultNamePrefix: String): List<String> {
        val usersNamesBytes = bytes.copyOfRange(
            12,
            (bytes.size - 1)
        )
        val usersNames = mutableListOf<String>()
        // each name takes a 16-byte zone whose first byte is skipped
        for (zoneStart in usersNamesBytes.indices step 16) {
            val userIndex = zoneStart / 16
            // userIndex first exceeds 21 at zoneStart 352 (352 / 16 = 22), so at most 22 names
            // come back.
            if (userIndex > 21) {
                return usersNames
            }
            val rangeNameBytes =
                usersNamesBytes
                    .fixedSlice((zoneStart + 1)..(zoneStart + 14))
                    .map {
                        it.parseAlarmChars().toChar()
                    }.toCharArray()
            val rangeMessage = String(rangeNameBytes)
            // The zone starting at 48 gives user number 3, so a blank name there becomes the
            // prefix followed by 3.
            val newName = rangeMessage
                .removeUnknownCharsWithLowerCase()
                .trim()
                .ifBlank {
                    "$defaultNamePrefix $userIndex"
                }
            usersNames.add(newName)
        }
        return usersNames
    }


}
