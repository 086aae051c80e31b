/*
 * Decodes raw integer-array responses from an alarm central into updates on an AlarmCentral
 * object: overall status, priority events, sectors, PGM outputs, user partition and sector
 * permissions, and sector and user names. parseStatusResponse is the main entry point; it checks
 * the length and model byte, then hands the same array to private helpers that each read fixed
 * offsets and split single bytes into flags through parseToBooleanList. Results are assigned
 * directly onto the AlarmCentral and onto its Sector, Pgm and AlarmUser objects. The calls depend
 * on order: parseUserSectors sets isUserSector only on sectors that already have a status, and
 * parseSectorsNames names only sectors whose isUserSector is true.
 */
package br.com.pelretra.integrador.amt.utils

import android.annotation.SuppressLint

import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.enums.AlarmBatteryLevel
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.enums.AlarmUsageInfo
import br.com.pelretra.integrador.amt.models.AlarmMalfunctionState
import br.com.pelretra.integrador.amt.models.AlarmPowerWarning
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentralStatus
import br.com.pelretra.integrador.amt.models.partition.Partition
import br.com.pelretra.integrador.amt.models.pgm.Pgm
import br.com.pelretra.integrador.amt.models.pgm.PgmStatus
import br.com.pelretra.integrador.amt.models.sector.Sector
import br.com.pelretra.integrador.amt.models.sector.SectorStatus
import br.com.pelretra.integrador.amt.models.user.AlarmUser
import br.com.pelretra.integrador.utils.pokos.PriorityEvent
import br.com.pelretra.integrador.SDK.Utils.removeUnknownCharsWithLowerCase

import java.text.SimpleDateFormat
import java.util.Date

import timber.log.Timber

/**
 * Keeps no state of its own; every function works on its arguments and the AlarmCentral passed in.
 */
object ParseHelper {

    /**
     * Returns the updated central, or null when the model byte does not match the central's model
     * or when a short response arrives and no previous status exists.
     */
    fun parseStatusResponse(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentral? {
        if (bytes.size < 46) {
            Timber.tag("StatusResponse").e("          Response size does not match expected size. Expected: 46, size: ${bytes.size}")
            // A short response keeps the previous status instead of decoding partial data, and the
            // central is returned only if that previous status is non-null.
            alarmCentral.status = alarmCentral.lastStatus
            return alarmCentral.lastStatus?.run { alarmCentral }
        }
        // The model byte is checked before any state is touched, so a response from a different
        // model leaves the central unchanged.
        val model = bytes[20]

        // Validate central
        if (model != alarmCentral.model?.hexValue) {
            return null
        }

        Timber.tag("Status Response").d("${bytes.map { it.toString(16) }.joinToString { "$it" }}")

        val operation = bytes.first()
        val subOperation = bytes[1]
        val status = parseAlarmCentralStatus(alarmCentral, bytes)
        alarmCentral.status = status
        // lastStatus is what a later short response falls back to.
        alarmCentral.lastStatus = alarmCentral.status
        alarmCentral.sectors = parseSectorsStatus(alarmCentral.sectors, bytes)
        alarmCentral.pgms = parsePgmStatus(alarmCentral.pgms, bytes)

        // Falls back to one partition and to partitions disabled when the status is null.
        alarmCentral.numberOfPartitions = alarmCentral.status?.partitionsActivated?.size ?: 1
        alarmCentral.partitionsEnabled = alarmCentral.status?.partitionsEnabled ?: false
        return alarmCentral
    }

    /**
     * Reads offsets 20 to 39 of the status response, plus the priority-event bytes, into one
     * AlarmCentralStatus. Arrays shorter than 40 entries throw.
     */
    private fun parseAlarmCentralStatus(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentralStatus {
        val centralModelByte = bytes[20]
        val firmwareVersionByte = bytes[21]
        val partitionEnableByte = bytes[22]
        val partitionsActivatedByte = bytes[23]
        // copyOfRange has an exclusive end, so this takes five bytes, 25 to 29, in the order hour,
        // minute, day, month, year.
        val timeBytes = bytes.copyOfRange(25, 30)
        val outputStateByte = bytes[39]

        val centralModel = parseCentralModel(centralModelByte)
        val firmwareVersion = parseFirmwareVersion(firmwareVersionByte)
        val partitionsEnabled = parsePartitionEnabled(partitionEnableByte)
        val partitionsActivated = parsePartitionsActivated(partitionsActivatedByte)
        val time = parseTime(timeBytes)
        // Flag 2 of the output-state byte is used as the Ethernet state, and the same value is
        // passed twice to the constructor below.
        val ethState = outputStateByte.parseToBooleanList()[2]
        // all and none are both true for an empty list, but parsePartitionsActivated always
        // returns exactly two flags.
        val fullArmed = partitionsActivated.all { it }
        val fullDisarmed = partitionsActivated.none { it }
        // Partial means some but not every partition is armed: [true, false] is
        // partial, [true, true] is full.
        val partialArmed = !fullArmed && !fullDisarmed

        val priorityEvents = parsePriorityEvents(alarmCentral, bytes)

        return AlarmCentralStatus(centralModel, firmwareVersion, partitionsEnabled,
                partitionsActivated, fullArmed, fullDisarmed, partialArmed, ethState, false, time,
                ethState, priorityEvents)
    }

    /**
     * PGM statuses come from flags of the single output byte at offset 39, and are assigned by
     * list position to the PGMs passed in.
     */
    fun parsePgmStatus(pgms: List<Pgm>?, bytes: IntArray): List<Pgm>? {
        // Parsing of pgms is different because we receive its states all at once.
        val pgmState = parsePgmsState(bytes[39])
        pgms?.forEachIndexed { index, pgm ->
            pgm.status = PgmStatus(pgmState.getOrNull(index))
        }
        return pgms
    }

    /**
     * Builds the list of alert events from bytes 24 to 39. Each event is tied to the given
     * central, and the events appear in the order the checks below run.
     */
    private fun parsePriorityEvents(alarmCentral: AlarmCentral, bytes: IntArray): List<PriorityEvent> {
        val usageInfoByte = bytes[24]
        val powerWarningByte = bytes[30]
        val deviceProblemByte = bytes[31]
        val batteryLevelByte = bytes[32]
        val keyboardTamperByte = bytes[33]
        val malfunctionWarningByte = bytes[34]
        val partitionExpressArmedStateByte = bytes.copyOfRange(35, 37)
        val partitionArmedStateByte = bytes.copyOfRange(37, 39)
        val outputStateByte = bytes[39]

        val usageInfos = parseUsageInfo(usageInfoByte)
        val powerWarning = parsePowerWarning(powerWarningByte)
        val keyboardProblem = parseKeyboardProblem(deviceProblemByte)
        val receiverProblem = parseReceiverProblem(deviceProblemByte)
        val batteryLevel = parseBatteryLevel(batteryLevelByte)
        val keyboardTamper = parseKeyboardTamper(keyboardTamperByte)
        val malfunctionWarning = parseMalfunctionWarning(malfunctionWarningByte)
        val partitionsExpressArmedStates = partitionExpressArmedStateByte.parseToBooleanList()
        val partitionsArmedStates = partitionArmedStateByte.parseToBooleanList()

        val events = mutableListOf<PriorityEvent>()

        if (usageInfos.contains(AlarmUsageInfo.SIREN_ON))
            events.add(PriorityEvent(R.string.event_siren_on, alarmCentral))
        // Any one of the four tamper flags produces a single tamper event.
        if (keyboardTamper.any { it })
            events.add(PriorityEvent(R.string.event_keyboard_tamper, alarmCentral))
        if (powerWarning.noPower)
            events.add(PriorityEvent(R.string.event_no_power, alarmCentral))
        if (powerWarning.lowBattery)
            events.add(PriorityEvent(R.string.event_low_battery, alarmCentral))
        if (powerWarning.invertedOrMissingBattery)
            events.add(PriorityEvent(R.string.event_battery_inverted_or_missing, alarmCentral))
        if (powerWarning.batteryShort)
            events.add(PriorityEvent(R.string.event_battery_short, alarmCentral))
        if (powerWarning.auxiliaryOutputOvercharge)
            events.add(PriorityEvent(R.string.event_auxiliary_output_overcharge, alarmCentral))
        if (malfunctionWarning.sirenWireCut)
            events.add(PriorityEvent(R.string.event_siren_wire_cut, alarmCentral))
        if (malfunctionWarning.phoneWireCut)
            events.add(PriorityEvent(R.string.event_phone_wire_cut, alarmCentral))
        if (malfunctionWarning.sirenWireShort)
            events.add(PriorityEvent(R.string.event_siren_wire_short, alarmCentral))
        if (malfunctionWarning.failedToSendEvent)
            events.add(PriorityEvent(R.string.event_failed_to_send_event, alarmCentral))
        return events
    }

    /**
     * Sector flags come from six-byte ranges 2 to 7, 8 to 13 and 14 to 19, and memory flags come
     * from the five bytes 40 to 44. Flag index i applies to the i-th sector in numeric position
     * order.
     */
    private fun parseSectorsStatus(sectors: List<Sector>, bytes: IntArray): List<Sector> {
        val openStatusByte = bytes.copyOfRange(2, 8)
        val tamperStatusByte = bytes.copyOfRange(8, 14)
        val bypassedStatusByte = bytes.copyOfRange(14, 20)
        val activatedMemoryByte = bytes.copyOfRange(40, 45)

        val openStatus = openStatusByte.parseToBooleanList()
        val tamperStatus = tamperStatusByte.parseToBooleanList()
        val bypassedStatus = bypassedStatusByte.parseToBooleanList()
        val activatedMemoryStatus = activatedMemoryByte.parseToBooleanList()

        val result: List<Sector>

        if (sectors.isNotEmpty()) {
            // Positions are compared as numbers, so "10" sorts after "9". A position that is not a
            // number makes toLong throw.
            result = sectors.sortedBy { it.position.toLong() }
        } else {
            // With no known sectors, one sector is created per open flag, with positions "0", "1"
            // and so on.
            result = List(openStatus.size) { Sector(position = it.toString()) }
        }

        result.onEachIndexed { index, sector ->
            val oldStatus = sector.status
            val newStatus = SectorStatus(openStatus.getOrNull(index), tamperStatus.getOrNull(index),
                    bypassedStatus.getOrNull(index), activatedMemoryStatus.getOrNull(index))
            newStatus.isUserSector = oldStatus?.isUserSector
            sector.status = newStatus
        }

        return result.sortedBy { it.position.toLong() }
    }

    private fun parseCentralModel(centralModelByte: Int): AlarmModel? {
        return AlarmModel.from(centralModelByte)
    }

    /**
     * The byte is shown as two hex digits joined by a dot, for example 0x21 gives "2.1". Values
     * below 16 produce a single hex digit and return null.
     */
    private fun parseFirmwareVersion(firmwareVersionByte: Int): String? {
        val hexString = firmwareVersionByte.toString(16)
        return hexString.getOrNull(0)?.let { primary ->
            hexString.getOrNull(1)?.let { secondary ->
                "$primary.$secondary"
            }
        }
    }

    private fun parsePartitionEnabled(partitionEnabledByte: Int): Boolean {
        return partitionEnabledByte == 1
    }

    /**
     * Only the first two flags are kept, one per partition.
     */
    private fun parsePartitionsActivated(partitionsActivatedByte: Int): List<Boolean> {
        return partitionsActivatedByte
                .parseToBooleanList()
                .subList(0, 2)
    }

    private fun parseUsageInfo(usageInfoByte: Int): List<AlarmUsageInfo> {
        return AlarmUsageInfo.listFrom(usageInfoByte)
    }

    @SuppressLint("SimpleDateFormat")
    private fun parseTime(timeBytes: IntArray): Date? {
        val hour = timeBytes[0]
        val minute = timeBytes[1]
        val day = timeBytes[2]
        val month = timeBytes[3]
        val year = timeBytes[4] + 2000

        return SimpleDateFormat("yyyy/M/d H:m").parse("$year/$month/$day $hour:$minute")
    }

    private fun parsePowerWarning(powerWarningByte: Int): AlarmPowerWarning {
        // Flags 0 to 4 map, in order, to the five AlarmPowerWarning constructor arguments.
        val powerWarnings = powerWarningByte.parseToBooleanList()
        return AlarmPowerWarning(powerWarnings[0], powerWarnings[1], powerWarnings[2], powerWarnings[3], powerWarnings[4])
    }

    /**
     * The device-problem byte holds four keyboard flags at 0 to 3 and four receiver flags at 4 to
     * 7.
     */
    private fun parseKeyboardProblem(deviceProblemByte: Int): List<Boolean> {
        return deviceProblemByte
                .parseToBooleanList()
                .subList(0, 4)
    }

    private fun parseReceiverProblem(deviceProblemByte: Int): List<Boolean> {
        return deviceProblemByte
                .parseToBooleanList()
                .subList(4, 8)
    }

    private fun parseBatteryLevel(batteryLevelByte: Int): AlarmBatteryLevel? {
        // Only these five exact values map to a level; any other byte, including combined values,
        // gives null.
        return when (batteryLevelByte) {
            1 -> AlarmBatteryLevel.VERY_LOW
            3 -> AlarmBatteryLevel.LOW
            7 -> AlarmBatteryLevel.MEDIUM
            15 -> AlarmBatteryLevel.HIGH
            17 -> AlarmBatteryLevel.CRITICAL
            else -> null
        }
    }

    private fun parseKeyboardTamper(keyboardTamperByte: Int): List<Boolean> = keyboardTamperByte
            .parseToBooleanList()
            .subList(4, 8)

    private fun parseMalfunctionWarning(malfunctionWarningByte: Int): AlarmMalfunctionState {
        val malfunctionWarning = malfunctionWarningByte.parseToBooleanList()
        return AlarmMalfunctionState(malfunctionWarning[0], malfunctionWarning[1],
                malfunctionWarning[2], malfunctionWarning[3])
    }

    /**
     * PGM 1 comes from flag 6 and PGM 2 from flag 5, in that order.
     */
    private fun parsePgmsState(outputStateByte: Int): List<Boolean> {
        val pgmsState = outputStateByte.parseToBooleanList()
        return listOf(pgmsState[6], pgmsState[5])
    }

    fun parseAlarmCentralPartitions(@Suppress("UNUSED_PARAMETER") bytes: IntArray): List<Partition> {
        return listOf()
    }

    /**
     * Returns two access flags, one per partition, or an empty list when the response has fewer
     * than 19 entries.
     */
    fun parseUserPartitions(bytes: IntArray): List<Boolean> {
        if (bytes.size < 19) {
            Timber.tag("UserPartitions").e(" Response size does not match expected size. Expected: 19, size: ${bytes.size}")
            return listOf()
        }
        val partitionIndex = bytes[2]
        return if (partitionIndex == 0) {
            // If partition is 0, user have access to all partitions
            listOf(true, true)
        } else {

            // Index n uses bit (n-1) mod 8 of byte 3 + (n-1)/8 for partition 1 and of byte 11 +
            // (n-1)/8 for partition 2. For example, index 10 reads bit 1 of bytes 4 and 12.
            val partitionsPartition = partitionIndex - 1
            val partitionByteIndex = partitionsPartition / 8
            val partitionByte1 = bytes[3 + partitionByteIndex]
            val partitionByte2 = bytes[11 + partitionByteIndex]
            // Both branches give the same value as partitionsPartition % 8, because the first
            // branch only applies below 8.
            val binaryPartitionOffset = if (partitionByteIndex == 0) {
                partitionsPartition
            } else {
                partitionsPartition % 8
            }
            listOf(
                partitionByte1.parseToBooleanList()[binaryPartitionOffset],
                partitionByte2.parseToBooleanList()[binaryPartitionOffset]
            )
        }
    }

    /**
     * Sets isUserSector on each sector of the central by list position, reading bit i mod 8 of
     * byte 67 + i/8 as the user's sector flag. For example, sector index 10 reads bit 2 of byte
     * 68, and the partition bytes 4 and 12 use the same bit. The array must reach those offsets
     * for every sector, or indexing throws.
     */
    fun parseUserSectors(alarmCentral: AlarmCentral, bytes: IntArray): List<Sector> {
        val partitionsUserByte1 = 2
        val partitionsUserByte2 = 3
        val partitionsUserByte3 = 11
        val sectorsUserByte1 = 67

        val partitionIndex = bytes[partitionsUserByte1]
        // The partition checks apply only when the user is limited to a partition and the central
        // has partitions enabled. Otherwise the sector flag alone decides.
        if (partitionIndex != 0 && alarmCentral.partitionsEnabled) {
            alarmCentral.sectors.forEachIndexed { index, sector ->
                val partitionsPartition = index
                val partitionByteIndex = partitionsPartition / 8
                val binaryPartitionOffset = if (partitionByteIndex == 0) {
                    partitionsPartition
                } else {
                    partitionsPartition % 8
                }

                val partitionByte1 = bytes[partitionsUserByte2 + partitionByteIndex].parseToBooleanList()[binaryPartitionOffset]
                val partitionByte2 = bytes[partitionsUserByte3 + partitionByteIndex].parseToBooleanList()[binaryPartitionOffset]
                val partitionUserSector = bytes[sectorsUserByte1 + partitionByteIndex].parseToBooleanList()[binaryPartitionOffset]
                var userSectorPermission: Boolean = false
                if (partitionUserSector) {
                    // A sector in neither partition is allowed whenever the user's sector flag is
                    // set.
                    if (!(partitionByte1 || partitionByte2)) {
                        userSectorPermission = true
                    } else {
                        // The sector must belong to a partition the user has access to
                        if ((alarmCentral.userPartitions[0] && partitionByte1) || (alarmCentral.userPartitions[1] && partitionByte2))
                            userSectorPermission = true
                    }
                }
                // A sector with a null status is skipped silently, so statuses must be assigned
                // before this runs.
                sector.status?.isUserSector = userSectorPermission
            }
        } else {
            alarmCentral.sectors.forEachIndexed { index, sector ->
                val partitionsPartition = index
                val partitionByteIndex = partitionsPartition / 8
                val binaryPartitionOffset = if (partitionByteIndex == 0) {
                    partitionsPartition
                } else {
                    partitionsPartition % 8
                }
                val partitionUserSector = bytes[sectorsUserByte1 + partitionByteIndex].parseToBooleanList()[binaryPartitionOffset]
                sector.status?.isUserSector = partitionUserSector
            }
        }

        return alarmCentral.sectors
    }

    /**
     * Each response page carries sector names in 16-byte records starting at offset 3, and page
     * index holds sectors index*8 onward.
     */
    fun parseSectorsNames(alarmCentral: AlarmCentral, bytes: IntArray, index: Int): AlarmCentral {
        // A 132-entry response drops only its last entry, and other sizes drop two. At 132, the
        // range 3 to 130 gives 128 bytes, which is eight records.
        val end = if (bytes.size == 132) (bytes.size - 1) else (bytes.size - 2)
        if (end < 3) return alarmCentral
        val sectorsNameBytes = bytes.copyOfRange(3, end)

        for (i in sectorsNameBytes.indices step 16) {
            // For example, page 2 with record offset i = 32 gives sector index 2*8 + 2 = 18.
            val sectorIndex = (i / 16) + index * 8
            Timber.tag("SYNCUSERS").d("sectorIndex: $sectorIndex")
            // Only sectors marked as user sectors get names; indexes past the sector list are
            // ignored.
            if (sectorIndex < alarmCentral.sectors.size && alarmCentral.sectors[sectorIndex].status?.isUserSector == true) {
                var sectorName = String(
                    sectorsNameBytes.slice(i..(i + 13))
                            .map { it.toChar() }
                            .toCharArray()
                ).removeUnknownCharsWithLowerCase()
                        .trim()
                if (sectorName.isEmpty())
                    // A blank name becomes the localized default, numbered from 1.
                    sectorName = IntegradorApplication.applicationContext().resources.getString(R.string.alarm_sector_name, sectorIndex + 1)
                if (alarmCentral.sectors[sectorIndex].name != sectorName) {
                    alarmCentral.sectors[sectorIndex].name = sectorName
                    // updateSectorName is raised only when a name actually changes, so a repeated
                    // identical page does not set it.
                    alarmCentral.updateSectorName = true
                }
            }
        }
        return alarmCentral
    }

    /**
     * Uses the same paging and record layout as parseSectorsNames, but every user index below the
     * list size is named, with no permission check.
     */
    fun parseUsersNames(alarmCentral: AlarmCentral, bytes: IntArray, index: Int): AlarmCentral {
        if (alarmCentral.alarmUsers.size == 0) {
            // An empty user list is filled with 64 users, indexed 0 to 63, before any names are
            // written.
            alarmCentral.alarmUsers = List<AlarmUser>(64) { AlarmUser(it) }
        }
        val end = if (bytes.size == 132) (bytes.size - 1) else (bytes.size - 2)
        if (end < 3) return alarmCentral

        val userNameBytes = bytes.copyOfRange(3, end)

        for (i in userNameBytes.indices step 16) {
            val userIndex = (i / 16) + index * 8
            if (userIndex < alarmCentral.alarmUsers.size) {
                var userName = String(
                    userNameBytes.slice(i..(i + 13))
                            .map { it.toChar() }
                            .toCharArray()
                ).removeUnknownCharsWithLowerCase().trim()
                // Unlike sector names, the default user name uses the zero-based index itself.
                if (userName.isEmpty()) userName = IntegradorApplication.applicationContext().resources.getString(R.string.alarm_user_name, userIndex)
                Timber.tag("SYNCUSERS").d("Usuário $userIndex: $userName")
                alarmCentral.alarmUsers[userIndex].name = userName
            }
        }
        return alarmCentral
    }
}
