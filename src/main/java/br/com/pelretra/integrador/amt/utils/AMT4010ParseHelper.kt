/*
 * Turns panel response frames, given as IntArrays of byte values, into the AlarmCentral model. A
 * status frame of at least 57 entries fills the central's status, sectors, PGMs and priority
 * events. User frames mark which sectors the current user may see. Name frames fill sector and
 * user names from 16-entry chunks. parseStatusResponse is the entry point for status frames and
 * fans out to private helpers that each read fixed offsets. The AlarmCentral passed in is mutated
 * in place and returned, and it carries state between calls. Sector statuses must exist before
 * parseUserSectors can mark them, and parseSectorsNames only names sectors already marked as user
 * sectors.
 */
package br.com.pelretra.integrador.amt.utils

import android.annotation.SuppressLint

import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.enums.AlarmBatteryLevel
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.enums.AlarmUsageInfo
import br.com.pelretra.integrador.amt.models.AlarmMalfunctionState
import br.com.pelretra.integrador.amt.models.AlarmPgmExtenderProblem
import br.com.pelretra.integrador.amt.models.AlarmPowerWarning
import br.com.pelretra.integrador.amt.models.AlarmSectorExtenderProblem
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentralStatus
import br.com.pelretra.integrador.amt.models.partition.Partition
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.amt.models.pgm.PgmStatus
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.models.sector.SectorStatus
import br.com.pelretra.integrador.amt.models.user.AlarmUser
import br.com.pelretra.integrador.SDK.Utils.removeUnknownCharsWithLowerCase
import br.com.pelretra.integrador.utils.pokos.PriorityEvent

import java.text.SimpleDateFormat
import java.util.Date

import timber.log.Timber

/**
 * Holds no state of its own; every function works only on its arguments and the AlarmCentral it is
 * given.
 */
object AMT4010ParseHelper {

    /**
     * The highest index read from a status frame is 55, through copyOfRange(54, 56), so 57 entries
     * is the minimum accepted. On success the returned central is the same instance that was
     * passed in.
     */
    fun parseStatusResponse(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentral? {
        if (bytes.size < 57) {
            Timber.tag("StatusResponse").e(
                "          Response size does not match expected size. Expected: 57, size: ${bytes.size}"
            )
            alarmCentral.status = alarmCentral.lastStatus
            // A short frame keeps the previous status. For example, with two entries and a
            // non-null lastStatus, getOrNull(2) is null, which is not 0xe2, so the central is
            // returned. With entry 2 equal to 0xe2, or with no lastStatus, the result is null.
            return if (alarmCentral.lastStatus != null && bytes.getOrNull(2) != 0xe2) {
                alarmCentral
            } else
                null
        } else {
            Timber.tag("Status Response")
                .d(bytes.map { it.toString(16) }.joinToString(separator = ", "))
        }

        val expectedEvents = bytes[0]
        val actualEvent = bytes[1]
        // The status is parsed first because numberOfPartitions and partitionsEnabled below are
        // derived from it. Saving it to lastStatus gives a later short frame something to fall
        // back to.
        alarmCentral.status = parseAlarmCentralStatus(alarmCentral, bytes)
        alarmCentral.lastStatus = alarmCentral.status
        // Each sector's isUserSector flag survives this refresh, because parseSectorsStatus copies
        // it from the old status.
        alarmCentral.sectors = parseSectorsStatus(alarmCentral.sectors, bytes)
        alarmCentral.pgms = parsePgmStatus(alarmCentral.pgms, bytes)
        // The list parseAlarmCentralStatus builds holds four entries, two from each of bytes 29
        // and 30. The fallback of 1 applies only when status is null.
        alarmCentral.numberOfPartitions = alarmCentral.status?.partitionsActivated?.size ?: 1
        alarmCentral.partitionsEnabled = alarmCentral.status?.partitionsEnabled ?: false
        return alarmCentral
    }

    fun parseAlarmCentralPartitions(bytes: IntArray): List<Partition> {
        return emptyList()
    }

    /**
     * Entry 2 holds the user number. Zero selects all four partitions, and any other value n
     * selects bit n-1. Each partition has an 8-entry block, starting at 3, 11, 19 and 27. The
     * highest index read is 27 + 7 = 34 for user 64, which is why 35 entries are required. A short
     * frame yields an empty list.
     */
    fun parseUserPartitions(bytes: IntArray): List<Boolean> {
        if (bytes.size < 35) {
            Timber.tag("UserPartitions").e(
                " Response size does not match expected size. Expected: 35, size: ${bytes.size}"
            )
            return emptyList()
        }

        val partitions = if (bytes[2] == 0) {
            listOf(
                true,
                true,
                true,
                true,
            )
        } else {
            // Worked example: entry 2 = 10 gives partitionByte 9 and partitionGroup 1. The bytes
            // read are then 4, 12, 20 and 28, with bit 9 % 8 = 1.
            val partitionByte = bytes[2] - 1
            val partitionGroup = partitionByte / 8
            val partition1 = bytes[partitionGroup + 3]
            val partition2 = bytes[partitionGroup + 11]
            val partition3 = bytes[partitionGroup + 19]
            val partition4 = bytes[partitionGroup + 27]

            // Caso a partição seja > 8 o bit equivalente a esta deve ser ajustado
            val partitionNumber = if (partitionGroup == 0) partitionByte else (partitionByte % 8)

            // For group 0, partitionByte is already 0 to 7, so both branches of partitionNumber
            // equal partitionByte % 8.
            val part1 = parseToBooleanList(partition1)[partitionNumber]
            val part2 = parseToBooleanList(partition2)[partitionNumber]
            val part3 = parseToBooleanList(partition3)[partitionNumber]
            val part4 = parseToBooleanList(partition4)[partitionNumber]

            listOf(part1, part2, part3, part4)
        }

        return partitions
    }

    /**
     * There is no size check. With 64 sectors, zoneGroup reaches 7, so indices up to 74 (7 + 67)
     * must exist. In the first branch, alarmCentral.userPartitions must hold at least four
     * entries, otherwise indexing it fails. Sectors whose status is null are left unmarked.
     */
    fun parseUserSectors(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentral {
        // Usuário de uma partição específica com particionamento habilitado
        if (bytes[2] != 0 && alarmCentral.partitionsEnabled) {
            alarmCentral.sectors.forEachIndexed { zoneIndex, sector ->
                val zoneGroup = (zoneIndex / 8)

                // These use the same per-partition 8-entry blocks as parseUserPartitions, but they
                // are indexed by zone instead of by user.
                val zonePartition1 = bytes[zoneGroup + 3]
                val zonePartition2 = bytes[zoneGroup + 11]
                val zonePartition3 = bytes[zoneGroup + 19]
                val zonePartition4 = bytes[zoneGroup + 27]

                // The block starting at 67 holds one flag per sector. A clear flag rules the
                // sector out for this user before any partition check.
                val associateSectorPartitions = bytes[zoneGroup + 67]

                // Caso a zona tenha número > 8 o bit equivalente a esta deve ser ajustado
                val partitionBit = if (zoneGroup == 0) zoneIndex else (zoneIndex % 8)

                val part1 = parseToBooleanList(zonePartition1)[partitionBit]
                val part2 = parseToBooleanList(zonePartition2)[partitionBit]
                val part3 = parseToBooleanList(zonePartition3)[partitionBit]
                val part4 = parseToBooleanList(zonePartition4)[partitionBit]
                val isUserSector = parseToBooleanList(associateSectorPartitions)[partitionBit]

                // Setor sem partição é mantido; com partição, ela deve pertencer ao usuário
                sector.status?.isUserSector =
                    if (!isUserSector) false
                    else if (!(part1 || part2 || part3 || part4)) true
                    else (alarmCentral.userPartitions[0] && part1) || (alarmCentral.userPartitions[1] && part2) ||
                        (alarmCentral.userPartitions[2] && part3) || (alarmCentral.userPartitions[3] && part4)
            }
        } else {
            // For user 0, or when partitioning is off, only the flag in the block starting at 67
            // decides whether the sector is a user sector.
            alarmCentral.sectors.forEachIndexed { zoneIndex, sector ->
                val zoneGroup = (zoneIndex / 8)

                val associateZonePartitions = bytes[zoneGroup + 67]

                // Caso a zona tenha número > 8 o bit equivalente a esta deve ser ajustado
                val partitionBit = if (zoneGroup == 0) zoneIndex else (zoneIndex % 8)

                val isUserSector = parseToBooleanList(associateZonePartitions)[partitionBit]

                sector.status?.isUserSector = isUserSector
            }
        }
        return alarmCentral
    }

    /**
     * A 132-entry frame drops its last entry, while any other size drops its last two. The payload
     * starts at index 3. If end would fall below 3, the central is returned unchanged. Each
     * 16-entry chunk holds one name in its first 14 entries. Each frame covers 8 sectors, offset
     * by groupIndex * 8. For example, a 132-entry frame gives a 128-entry payload, and with
     * groupIndex 2 it fills sectors 16 to 23.
     */
    fun parseSectorsNames(alarmCentral: AlarmCentral, bytes: IntArray, groupIndex: Int): AlarmCentral {
        val end = if (bytes.size == 132) bytes.size - 1 else bytes.size - 2
        val payloadBytes = bytes.copyOfRange(3, end.takeIf { it >= 3 } ?: return alarmCentral)
        Timber.tag("SYNCUSERS").d("payloadBytes.size: ${payloadBytes.size}")
        (payloadBytes.indices step 16).forEach { chunkIndex ->
            val sectorIndex = (chunkIndex / 16) + (groupIndex * 8)
            Timber.tag("SYNCUSERS").d("sectorIndex: $sectorIndex")
            // Sectors that are not marked as user sectors are skipped entirely, so their names are
            // kept and their chunks are never sliced.
            if (sectorIndex < alarmCentral.sectors.size && alarmCentral.sectors[sectorIndex].status?.isUserSector == true) {
                // The slice needs 14 entries from chunkIndex onward. A payload whose last chunk is
                // shorter than that makes slice throw.
                val nameChars = payloadBytes.slice(chunkIndex..(chunkIndex + 13))
                val sectorName = nameChars
                    .map { it.toChar() }
                    .joinToString(separator = "")
                    .removeUnknownCharsWithLowerCase()
                    .trim()
                // A blank name falls back to the localized sector label, numbered from 1
                // (sectorIndex + 1).
                val formattedSectorName = sectorName.ifEmpty {
                    IntegradorApplication.applicationContext().resources.getString(
                        R.string.alarm_sector_name,
                        sectorIndex + 1,
                    )
                }

                // updateSectorName is only ever set to true here, and only when the name actually
                // changed. Any clearing of it happens outside this code.
                if (alarmCentral.sectors[sectorIndex].name != formattedSectorName) {
                    alarmCentral.sectors[sectorIndex].name = formattedSectorName
                    alarmCentral.updateSectorName = true
                }
            }
        }

        return alarmCentral
    }

    fun parseUsersNames(alarmCentral: AlarmCentral, bytes: IntArray, groupIndex: Int): AlarmCentral {
        // An empty list is filled with 64 users, numbered 0 to 63, before names are applied. An
        // existing list is kept as is, whatever its size.
        if (alarmCentral.alarmUsers.isEmpty()) {
            alarmCentral.alarmUsers = (0 until 64).map { AlarmUser(it) }
        }

        val end = if (bytes.size == 132) bytes.size - 1 else bytes.size - 2
        // The payload trimming and the 16-entry chunking are the same as in parseSectorsNames.
        // Names beyond the size of the user list are dropped.
        val payloadBytes = bytes.copyOfRange(3, end.takeIf { it >= 3 } ?: return alarmCentral)

        (payloadBytes.indices step 16).forEach { chunkIndex ->
            val userIndex = (chunkIndex / 16) + (groupIndex * 8)
            if (userIndex < alarmCentral.alarmUsers.size) {
                val nameChars = payloadBytes.slice(chunkIndex..(chunkIndex + 13))
                val userName = nameChars
                    .map { it.toChar() }
                    .joinToString(separator = "")
                    .removeUnknownCharsWithLowerCase()
                    .trim()

                // Unlike the sector fallback, the user label is numbered from 0 with the raw
                // userIndex. Every name in range is written, whether or not it changed.
                val formattedUserName = userName.ifEmpty {
                    IntegradorApplication.applicationContext().resources.getString(
                        R.string.alarm_user_name,
                        userIndex,
                    )
                }
                Timber.tag("SYNCUSERS").d("Usuário $userIndex: $formattedUserName")
                alarmCentral.alarmUsers[userIndex].name = formattedUserName
            }
        }
        return alarmCentral
    }

    /**
     * The states are three flags from entry 47 followed by the flags of entries 54 and 55. If no
     * PGMs exist yet, one is created per state, with order "0", "1", and so on. After a numeric
     * sort by order, the PGM at position i gets state i, and positions past the state list get a
     * null state. A null order sorts first, and an order that is not numeric makes toLong throw.
     */
    private fun parsePgmStatus(pgmsList: List<Pgm>?, bytes: IntArray): List<Pgm> {
        val pgmsStates = parsePgmsState(bytes[47], bytes.copyOfRange(54, 56))

        val pgms = pgmsList.takeUnless { it.isNullOrEmpty() } ?: run {
            pgmsStates.indices.map { pgmsState -> Pgm(order = pgmsState.toString()) }
        }

        val updatedPgms = pgms.sortedBy { it.order?.toLong() }.mapIndexed { index, pgm ->
            pgm.apply { status = PgmStatus(pgmsStates.getOrNull(index)) }
        }

        val sortedPgms = updatedPgms.sortedBy { it.order?.toLong() }

        return sortedPgms
    }

    /**
     * The offsets read are: 26 for the model, 27 for firmware, 28 for the partition switch, 29 and
     * 30 for the partitions, 32 to 36 for the clock, and 47 for the output flags. Flag 3 of entry
     * 47 sets both isInAlarm and hasPartitionInAlarm, and isInPanic is always false.
     */
    private fun parseAlarmCentralStatus(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentralStatus {
        val centralModelByte = bytes[26]
        val firmwareVersionByte = bytes[27]
        val partitionEnabledByte = bytes[28]
        val partitionsActivatedBytes = bytes.copyOfRange(29, 31)
        val timeBytes = bytes.copyOfRange(32, 37)
        val outputState = bytes[47]

        val model = parseCentralModel(centralModelByte)
        val version = parseFirmwareVersion(firmwareVersionByte)
        val isPartitionEnabled = parsePartitionEnabled(partitionEnabledByte)
        val partitionsActivated = parsePartitionsActivated(partitionsActivatedBytes)
        val dateTime = parseTime(timeBytes)
        val isSirenOn = parseToBooleanList(outputState)[3]
        // Armed means all four partitions are active, and disarmed means none are. Partial means
        // some but not all four are active.
        val isArmed = partitionsActivated.all { it }
        val isDisarmed = !partitionsActivated.any { it }
        val canPartialArm = !isArmed && !isDisarmed

        // The priority events read their own offsets, 31 and 37 to 47, from the same frame.
        val priorityEvents = parsePriorityEvents(alarmCentral, bytes)

        return AlarmCentralStatus(
            alarmCentralModel = model,
            firmwareVersion = version,
            partitionsEnabled = isPartitionEnabled,
            partitionsActivated = partitionsActivated,
            isActivated = isArmed,
            isDeactivated = isDisarmed,
            isPartial = canPartialArm,
            isInAlarm = isSirenOn,
            isInPanic = false,
            time = dateTime,
            hasPartitionInAlarm = isSirenOn,
            priorityEvents = priorityEvents,
        )
    }

    /**
     * The ranges are: 2 to 9 for bypass flags, 10 to 17 for trouble flags, 18 to 25 for state
     * flags, and 48 to 53 for the alarmed flags. Existing sectors are sorted numerically by
     * position, and the sector at position i gets flag i from each list. A sector past the end of
     * a list gets null for that flag. With no sectors, one is created per bypass flag.
     */
    private fun parseSectorsStatus(sectorsList: List<Sector>, bytes: IntArray): List<Sector> {
        val sectorsBypassedBytes = bytes.copyOfRange(2, 10)
        val sectorsTroubledBytes = bytes.copyOfRange(10, 18)
        val sectorsStatusBytes = bytes.copyOfRange(18, 26)
        val pgmsState = bytes.copyOfRange(48, 54)

        val sectorsBypassed = parseToBooleanList(sectorsBypassedBytes)
        val sectorsTroubled = parseToBooleanList(sectorsTroubledBytes)
        val sectorsStatus = parseToBooleanList(sectorsStatusBytes)
        val sectorsAlarmed = parseToBooleanList(pgmsState)

        val sectors = sectorsList.takeUnless { it.isEmpty() }?.sortedBy { it.position.toLong() } ?: run {
            sectorsBypassed.indices.map { sectorIndex -> Sector(position = sectorIndex.toString()) }
        }

        val updatedSectors = sectors.mapIndexed { index, sector ->
            val status = SectorStatus(
                sectorsStatus.getOrNull(index),
                sectorsTroubled.getOrNull(index),
                sectorsBypassed.getOrNull(index),
                sectorsAlarmed.getOrNull(index),
            )
            // Carrying isUserSector over keeps the result of parseUserSectors across status
            // refreshes. Without this line, every refresh would reset it to null.
            status.isUserSector = sector.status?.isUserSector
            sector.status = status
            sector
        }

        val sortedSectors = updatedSectors.sortedBy { it.position.toLong() }

        return sortedSectors
    }

    private fun parsePartitionEnabled(partitionEnabledByte: Int): Boolean {
        // Only the exact value 1 enables partitioning; every other value, including 0xff, means
        // disabled.
        return partitionEnabledByte == 1
    }

    private fun parsePartitionsActivated(partitionsActivatedByte: IntArray): List<Boolean> {
        val partitions = parseToBooleanList(partitionsActivatedByte)
        // The result always has four entries: entries 0 and 1, then 8 and 9, of the flags built
        // from bytes 29 and 30. Both the armed and disarmed checks depend on this length.
        return partitions.subList(0, 2) + partitions.subList(8, 10)
    }

    private fun parsePowerWarning(powerWarningByte: Int): AlarmPowerWarning {
        // Only flags 0 to 4 are used; the remaining flags of the byte are ignored.
        val powerByte = parseToBooleanList(powerWarningByte)
        return AlarmPowerWarning(
            noPower = powerByte[0],
            lowBattery = powerByte[1],
            invertedOrMissingBattery = powerByte[2],
            batteryShort = powerByte[3],
            auxiliaryOutputOvercharge = powerByte[4],
        )
    }

    /**
     * Called with the same two bytes (39 and 40) as parseZoneExtenderProblem. Flags 0 to 3 belong
     * to the PGM extenders, so the two results never share a flag.
     */
    private fun parsePgmExtenderProblem(extenderProblemBytes: IntArray): AlarmPgmExtenderProblem {
        val extenderProblems = parseToBooleanList(extenderProblemBytes)
        return AlarmPgmExtenderProblem(
            problemExtender1 = extenderProblems[0],
            problemExtender2 = extenderProblems[1],
            problemExtender3 = extenderProblems[2],
            problemExtender4 = extenderProblems[3],
        )
    }

    private fun parseZoneExtenderProblem(extenderProblemBytes: IntArray): AlarmSectorExtenderProblem {
        val extenderProblems = parseToBooleanList(extenderProblemBytes)
        // Flags 4 to 9 map, in order, to sector extenders 1 to 6.
        return AlarmSectorExtenderProblem(
            problemExtender1 = extenderProblems[4],
            problemExtender2 = extenderProblems[5],
            problemExtender3 = extenderProblems[6],
            problemExtender4 = extenderProblems[7],
            problemExtender5 = extenderProblems[8],
            problemExtender6 = extenderProblems[9],
        )
    }

    private fun parseKeyboardProblem(deviceProblemByte: Int): List<Boolean> {
        // Keyboard problems take flags 0 to 3 of entry 38, and parseReceiverProblem takes flags 4
        // to 7 of the same entry.
        val deviceProblems = parseToBooleanList(deviceProblemByte)
        return deviceProblems.subList(0, 4)
    }

    private fun parseReceiverProblem(deviceProblemByte: Int): List<Boolean> {
        val deviceProblems = parseToBooleanList(deviceProblemByte)
        return deviceProblems.subList(4, 8)
    }

    private fun parseKeyboardTamper(keyboardTamperByte: Int): List<Boolean> {
        val keyboardTampers = parseToBooleanList(keyboardTamperByte)
        // subList's end is exclusive, so entries 4 to 7 are returned.
        return keyboardTampers.subList(4, 8)
    }

    /**
     * Flags 0 to 3 of entry 44 map, in order, to the four malfunction fields.
     */
    private fun parseMalfunctionWarning(malfunctionWarningByte: Int): AlarmMalfunctionState {
        val malfunctionByte = parseToBooleanList(malfunctionWarningByte)
        return AlarmMalfunctionState(
            sirenWireCut = malfunctionByte[0],
            phoneWireCut = malfunctionByte[1],
            sirenWireShort = malfunctionByte[2],
            failedToSendEvent = malfunctionByte[3],
        )
    }

    private fun parseUsageInfo(usageInfoByte: Int): List<AlarmUsageInfo> {
        return AlarmUsageInfo.listFrom(usageInfoByte)
    }

    @SuppressLint("SimpleDateFormat")
    private fun parseTime(timeBytes: IntArray): Date {
        val hours = timeBytes[0]
        val minutes = timeBytes[1]
        val day = timeBytes[2]
        val month = timeBytes[3]
        val year = 2000 + timeBytes[4]

        return SimpleDateFormat("yyyy/M/d H:m").parse("$year/$month/$day $hours:$minutes")!!
    }

    private fun parseFirmwareVersion(firmwareVersionByte: Int): String? {
        // The version comes from the hex digits. For example, 0x21 gives "21", which becomes
        // "2.1". A value below 0x10 has only one digit and yields null, and digits after the
        // second are ignored.
        val version = firmwareVersionByte.toString(16)
        val major = version.getOrNull(0)
        val minor = version.getOrNull(1)

        return if (major != null && minor != null) {
            "$major.$minor"
        } else {
            null
        }
    }

    private fun parseCentralModel(centralModelByte: Int): AlarmModel? {
        return AlarmModel.from(centralModelByte)
    }

    private fun parseBatteryLevel(batteryLevelByte: Int): AlarmBatteryLevel? {
        // Only these five exact values map to a level; anything else yields null.
        return when (batteryLevelByte) {
            0x01 -> AlarmBatteryLevel.VERY_LOW
            0x03 -> AlarmBatteryLevel.LOW
            0x07 -> AlarmBatteryLevel.MEDIUM
            0x0f -> AlarmBatteryLevel.HIGH
            0x11 -> AlarmBatteryLevel.CRITICAL
            else -> null
        }
    }

    private fun parsePgmsState(outputStateByte: Int, pgmsExtenderByte: IntArray): List<Boolean> {
        val outputState = parseToBooleanList(outputStateByte)
        val pgmsExtender = parseToBooleanList(pgmsExtenderByte)

        // Entries 6, 5 and 4 of entry 47 become PGMs 1 to 3, in that order. The extender flags
        // from entries 54 and 55 follow them.
        return listOf(outputState[6], outputState[5], outputState[4]) + pgmsExtender
    }

    /**
     * The events are appended in a fixed order: siren, keyboard tamper, power warnings,
     * malfunctions, PGM extenders, then sector extenders. Each event carries the central it
     * belongs to.
     */
    private fun parsePriorityEvents(alarmCentral: AlarmCentral, bytes: IntArray): List<PriorityEvent> {
        val usageInfoByte = bytes[31]
        val powerWarningByte = bytes[37]
        val deviceWarningByte = bytes[38]
        val pgmExtenderWarningBytes = bytes.copyOfRange(39, 41)
        val batteryLevelByte = bytes[42]
        val keyboardTamperByte = bytes[43]
        val malfunctionWarningByte = bytes[44]
        val partialTouchWarningByte = bytes[45]
        val id3550ProblemByte = bytes[46]
        val outputStateByte = bytes[47]

        val usageInfo = parseUsageInfo(usageInfoByte)
        val powerWarning = parsePowerWarning(powerWarningByte)
        val pgmExtProblems = parsePgmExtenderProblem(pgmExtenderWarningBytes)
        val zoneExtProblems = parseZoneExtenderProblem(pgmExtenderWarningBytes)
        val keyboardProblems = parseKeyboardProblem(deviceWarningByte)
        val receiverProblems = parseReceiverProblem(deviceWarningByte)
        val batteryLevel = parseBatteryLevel(batteryLevelByte)
        val keyboardTampers = parseKeyboardTamper(keyboardTamperByte)
        val malfunctionWarnings = parseMalfunctionWarning(malfunctionWarningByte)
        val partialTouch = parseToBooleanList(partialTouchWarningByte)
        val unknownD3550 = parseToBooleanList(id3550ProblemByte)

        val priorityEvents = mutableListOf<PriorityEvent>()

        // The siren event comes from the usage information in entry 31. This is separate from
        // isInAlarm, which is flag 3 of entry 47.
        if (usageInfo.contains(AlarmUsageInfo.SIREN_ON)) priorityEvents.add(
            PriorityEvent(
                R.string.event_siren_on,
                alarmCentral
            )
        )

        // Any of the four tamper flags adds a single event, not one event per keyboard.
        if (keyboardTampers.any { it }) priorityEvents.add(
            PriorityEvent(
                R.string.event_keyboard_tamper,
                alarmCentral
            )
        )

        // Each power flag adds its own event, so a single frame can produce up to five
        // power-related events.
        if (powerWarning.noPower) priorityEvents.add(PriorityEvent(R.string.event_no_power, alarmCentral))
        if (powerWarning.lowBattery) priorityEvents.add(PriorityEvent(R.string.event_low_battery, alarmCentral))
        if (powerWarning.invertedOrMissingBattery) priorityEvents.add(
            PriorityEvent(
                R.string.event_battery_inverted_or_missing,
                alarmCentral
            )
        )
        if (powerWarning.batteryShort) priorityEvents.add(
            PriorityEvent(
                R.string.event_battery_short,
                alarmCentral
            )
        )
        if (powerWarning.auxiliaryOutputOvercharge) priorityEvents.add(
            PriorityEvent(
                R.string.event_auxiliary_output_overcharge,
                alarmCentral
            )
        )

        if (malfunctionWarnings.sirenWireCut) priorityEvents.add(
            PriorityEvent(
                R.string.event_siren_wire_cut,
                alarmCentral
            )
        )
        if (malfunctionWarnings.phoneWireCut) priorityEvents.add(
            PriorityEvent(
                R.string.event_phone_wire_cut,
                alarmCentral
            )
        )
        if (malfunctionWarnings.sirenWireShort) priorityEvents.add(
            PriorityEvent(
                R.string.event_siren_wire_short,
                alarmCentral
            )
        )
        if (malfunctionWarnings.failedToSendEvent) priorityEvents.add(
            PriorityEvent(
                R.string.event_failed_to_send_event,
                alarmCentral
            )
        )

        // PGM extender events 1 to 4 follow flags 0 to 3 of bytes 39 and 40.
        if (pgmExtProblems.problemExtender1) priorityEvents.add(
            PriorityEvent(
                R.string.event_pgm_extender_problem_1,
                alarmCentral
            )
        )
        if (pgmExtProblems.problemExtender2) priorityEvents.add(
            PriorityEvent(
                R.string.event_pgm_extender_problem_2,
                alarmCentral
            )
        )
        if (pgmExtProblems.problemExtender3) priorityEvents.add(
            PriorityEvent(
                R.string.event_pgm_extender_problem_3,
                alarmCentral
            )
        )
        if (pgmExtProblems.problemExtender4) priorityEvents.add(
            PriorityEvent(
                R.string.event_pgm_extender_problem_4,
                alarmCentral
            )
        )

        // Sector extender events 1 to 6 come from flags 4 to 9 of the same bytes 39 and 40.
        if (zoneExtProblems.problemExtender1) priorityEvents.add(
            PriorityEvent(
                R.string.event_sector_expander_problem_1,
                alarmCentral
            )
        )
        if (zoneExtProblems.problemExtender2) priorityEvents.add(
            PriorityEvent(
                R.string.event_sector_expander_problem_2,
                alarmCentral
            )
        )
        if (zoneExtProblems.problemExtender3) priorityEvents.add(
            PriorityEvent(
                R.string.event_sector_expander_problem_3,
                alarmCentral
            )
        )
        if (zoneExtProblems.problemExtender4) priorityEvents.add(
            PriorityEvent(
                R.string.event_sector_expander_problem_4,
                alarmCentral
            )
        )
        if (zoneExtProblems.problemExtender5) priorityEvents.add(
            PriorityEvent(
                R.string.event_sector_expander_problem_5,
                alarmCentral
            )
        )
        if (zoneExtProblems.problemExtender6) priorityEvents.add(
            PriorityEvent(
                R.string.event_sector_expander_problem_6,
                alarmCentral
            )
        )

        // The list is empty when no flag is set.
        return priorityEvents
    }
}
