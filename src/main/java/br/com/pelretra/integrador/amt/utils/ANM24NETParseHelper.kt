/*
 * Decodes byte replies from an ANM 24 NET alarm panel, held as IntArray entries, into the
 * AlarmCentral model. parseStatusResponse is the main entry point. It checks the length and model
 * byte, then hands off to private parsers for panel status, priority events, sectors and PGMs, all
 * reading fixed offsets of the same array. The other public methods decode separate replies for
 * user partitions, user sectors and sector or user names. They write into the AlarmCentral they
 * are given, so parseUserSectors depends on sectors, partitionsEnabled and userPartitions being
 * set beforehand.
 */
package br.com.pelretra.integrador.amt.utils

import android.annotation.SuppressLint

import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Utils.removeUnknownCharsWithLowerCase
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

import java.text.SimpleDateFormat
import java.util.Date

import timber.log.Timber

object ANM24NETParseHelper {

    /**
     * Returns null when byte 20 is not the ANM 24 NET model value. Otherwise it mutates and
     * returns the same AlarmCentral instance.
     */
    fun parseStatusResponse(alarmCentral: AlarmCentral, response: IntArray): AlarmCentral? {
        // Index 45 is the last byte read, so 46 entries are needed. A shorter reply falls back to
        // the last good status, and returns the central only if such a status exists, else null.
        if (response.size < 46) {
            Timber.tag("StatusResponse").e("          Response size does not match expected size. Expected: 46, size: ${response.size}")
            alarmCentral.status = alarmCentral.lastStatus
            return alarmCentral.takeIf { it.lastStatus != null }
        } else if (response[20] != AlarmModel.ANM_24_NET.hexValue) {
            return null
        }

        Timber.tag("Status Response").d(response.joinToString { it.toString(16) })

        val comand = response.first()
        val status = response[1]

        // lastStatus is only refreshed here, after a full-length reply with the right model, so
        // the short-reply fallback above always reuses a fully parsed status.
        alarmCentral.status = parseAlarmCentralStatus(alarmCentral, response)
        alarmCentral.lastStatus = alarmCentral.status

        // Sectors and PGMs are rebuilt from the same reply; parseSectorsStatus carries over each
        // sector's isUserSector from its previous status.
        alarmCentral.sectors = parseSectorsStatus(alarmCentral.sectors, response)
        alarmCentral.pgms = parsePgmStatus(alarmCentral.pgms, response)

        // parsePartitionsActivated takes a two-entry sublist, so a parsed status yields 2 here; 1
        // is used only when the status or its list is null.
        alarmCentral.numberOfPartitions = if (alarmCentral.status?.partitionsActivated?.size != null)
                alarmCentral.status!!.partitionsActivated!!.size
            else 1

        // A null status or null partitionsEnabled counts as false.
        alarmCentral.partitionsEnabled = if(alarmCentral.status?.partitionsEnabled == true)true else false

        return alarmCentral
    }

    fun parseAlarmCentralPartitions(response: IntArray): List<Partition> {
        return emptyList()
    }

    /**
     * Only entry 6 of output byte 39 is read, so only the first PGM gets an isActivated value and
     * the rest get null through getOrNull. Existing PGMs are sorted by order read as a number,
     * which throws if order is null or not numeric; with no PGMs, one default PGM with order "0"
     * is built.
     */
    fun parsePgmStatus(pgmsList: List<Pgm>?, response: IntArray): List<Pgm>? {
        val outputStateByte = response[39]
        val statuses = parsePgmsState(outputStateByte)
        val pgms = pgmsList.orEmpty().run {
            if (isNotEmpty()) sortedBy { it.order!!.toLong() }
            else List(statuses.size) { index -> Pgm(order = index.toString()) }
        }

        pgms.forEachIndexed { index, pgm ->
            pgm.status = PgmStatus(
                    isActivated = statuses.getOrNull(index)
            )
        }
        return pgms
    }

    /**
     * Byte 2 is the user position; bytes 3 onward and 11 onward hold the per-group partition flags
     * for partitions one and two. Returns two booleans on success and an empty list on a short
     * reply or out-of-range position.
     */
    fun parseUserPartitions(response: IntArray): List<Boolean> {
        if(response.size < 19) {
            Timber.tag("UserPartitions").e(" Response size does not match expected size. Expected: 19, size: ${response.size}")
            return emptyList()
        }

        val position = response[2]
        // Position 0 is given both partitions without reading any flag bytes.
        if(position == 0) return  listOf(true, true)

        // Each flag byte covers eight positions. For example, position 10 gives group 1 and index
        // 9 % 8 = 1, so entry 1 of bytes 4 and 12 is read; positions 1 to 8 use group 0 and index
        // 0 to 7.
        val systemSector = (position - 1) / 8
        if (systemSector + 11 >= response.size) {
            Timber.tag("UserPartitions").e(" Position out of range: $position, size: ${response.size}")
            return emptyList()
        }
        val partitionOnePosition = response[systemSector + 3]
        val partitionTwoPosition =  response[systemSector + 11]

        val index = (position - 1).let {
            if(systemSector == 0) it else it % 8
        }
        val partition1 = partitionOnePosition.parseToBooleanList()[index]
        val partition2 = partitionTwoPosition.parseToBooleanList()[index]

        return listOf(partition1, partition2)

    }

    /**
     * Sets isUserSector on each sector from the user flag bytes starting at 67, one byte per group
     * of eight sectors, and returns the same list. Sectors with a null status are skipped by the
     * safe call. The array must reach index 67 plus the last sector's group, since no length check
     * is made.
     */
    fun parseUserSectors(alarmCentral: AlarmCentral, response: IntArray): List<Sector> {
        val position = response[2]
        // The partition-aware path is used only for a non-zero user position with partitions
        // enabled; otherwise the raw user flag is copied.
        if(position != 0 && alarmCentral.partitionsEnabled) {
            alarmCentral.sectors.forEachIndexed { index, sector ->
                val systemSector = index / 8
                val partitionOnePosition = response[systemSector + 3]
                val partitionTwoPosition =  response[systemSector + 11]
                val usersPosition = response[systemSector + 67]

                val indexFix = index.let { if(systemSector == 0) it else it % 8 }

                var partition1 = partitionOnePosition.parseToBooleanList()[indexFix]
                var partition2 = partitionTwoPosition.parseToBooleanList()[indexFix]
                val value = usersPosition.parseToBooleanList()[indexFix]
                
                // A sector flagged for the user but in neither partition counts as a user sector.
                // If it is in a partition, partition1 is cleared when the user lacks partition
                // one, and partition2 is then cleared when partition1 is false and the user lacks
                // partition two. For example, a sector in both partitions for a user with only
                // partition two ends with partition2 true, so the result is true.
                sector.status?.isUserSector = if(value) {
                    if(partition1 || partition2){
                        // Reads entries 0 and 1 of userPartitions, so that list must hold two
                        // entries, which parseUserPartitions returns on success but not on
                        // failure.
                        if(!alarmCentral.userPartitions[0]) partition1 = false
                        if(!partition1) if(!alarmCentral.userPartitions[1]) partition2 = false
                        partition1 || partition2
                    } else {
                        true
                    }
                } else {
                    false
                }
            }
        } else {
            alarmCentral.sectors.forEachIndexed { index, sector ->
                val systemSector = index / 8
                val usersPosition = response[systemSector + 67]

                val indexFix = index.let { if(systemSector == 0) it else it % 8 }
                val value = usersPosition.parseToBooleanList()[indexFix]

                sector.status?.isUserSector = value
            }
        }
        return alarmCentral.sectors;
    }

    /**
     * Name replies carry a 10-byte header and 2 trailing bytes, which are dropped before splitting
     * into 15-byte records.
     */
    fun parseSectorsName(alarmCentral: AlarmCentral, response: IntArray): AlarmCentral {
        if (response.size < 12) return alarmCentral
        val names = response.copyOfRange(10, response.size-2)
        // Each record is 15 bytes: the sector index followed by a 14-character name
        names.asList().chunked(15).forEach {
            // A trailing partial record and any record whose index is not a valid sector position
            // are skipped.
            if (it.size < 15) return@forEach
            val sector = it[0]
            if (sector !in alarmCentral.sectors.indices) return@forEach
            // Each of the 14 ints becomes one Char; a name that is blank after cleaning and
            // trimming falls back to the string resource with a 1-based sector number.
            val name = String(it.slice(1..14).map { it.toChar() }.toCharArray())
                .removeUnknownCharsWithLowerCase()
                .trim().ifEmpty { IntegradorApplication.applicationContext().resources.getString(R.string.alarm_sector_name, sector + 1) }
            // updateSectorName is raised only when a name actually changes, never cleared here.
            if(alarmCentral.sectors[sector].name != name) {
                alarmCentral.sectors[sector].name = name
                alarmCentral.updateSectorName = true
            }
        }
        return alarmCentral
    }

    fun parseUsersNames(alarmCentral: AlarmCentral, response: IntArray): AlarmCentral {
        // Thirty users, indexed 0 to 29, are created on first use so that record indexes can
        // address them.
        if(alarmCentral.alarmUsers.size == 0){
            val listAlarmUsers =  MutableList(30){index ->
               AlarmUser(index)
            }
            alarmCentral.alarmUsers = listAlarmUsers
        }

        if (response.size < 12) return alarmCentral
        val names = response.copyOfRange(10, response.size-2)
        // Each record is 15 bytes: the user index followed by a 14-character name
        names.asList().chunked(15).forEach {
            if (it.size < 15) return@forEach
            val user = it[0]
            if (user !in alarmCentral.alarmUsers.indices) return@forEach
            val name = String(it.slice(1..14).map { it.toChar() }.toCharArray())
                .removeUnknownCharsWithLowerCase()
                .trim().ifEmpty { IntegradorApplication.applicationContext().resources.getString(R.string.alarm_user_name, user) }
            Timber.tag("SYNCUSERS").d("Usuário $user: $name")
            alarmCentral.alarmUsers[user].name = name

        }

        return alarmCentral

    }

    /**
     * Byte map used here: 20 model, 21 firmware, 22 partition enabled, 23 partitions armed, 25 to
     * 29 time, 39 output state.
     */
    private fun parseAlarmCentralStatus(alarmCentral: AlarmCentral, response: IntArray): AlarmCentralStatus {
        val centralModelByte = response[20]
        val firmwareVersionByte = response[21]
        val partitionEnabledByte = response[22]
        val partitionsActivatedByte = response[23]
        val timeBytes = response.copyOfRange(25, 30)
        val outputStateByte = response[39]



        val model = parseCentralModel(centralModelByte)
        val firmwareVersion = parseFirmwareVersion(firmwareVersionByte)
        val partitionsEnabled = parsePartitionEnabled(partitionEnabledByte)
        val partitionsActivated = parsePartitionsActivated(partitionsActivatedByte)
        val time = parseTime(timeBytes)
        // Entry 2 of output byte 39 feeds both isInAlarm and hasPartitionInAlarm.
        val powerStatus = outputStateByte.parseToBooleanList()[2]
        // isActivated follows the first partition only.
        val isActivated = partitionsActivated[0]
        // isDeactivated is true when neither partition is active; isPartial is true when
        // only the second is.
        val isDeactivated = !partitionsActivated.any { it }
        val isPartial = !partitionsActivated[0] && partitionsActivated[1]
        val priorityEvents = parsePriorityEvents(alarmCentral, response)
        return AlarmCentralStatus(
            alarmCentralModel = model,
            firmwareVersion = firmwareVersion,
            partitionsEnabled = partitionsEnabled,
            partitionsActivated = partitionsActivated,
            isActivated = isActivated,
            isDeactivated = isDeactivated,
            isPartial = isPartial,
            isInAlarm = powerStatus,
            isInPanic = false,
            time = time,
            hasPartitionInAlarm = powerStatus,
            priorityEvents = priorityEvents
        )
    }

    /**
     * Reads bytes 24 and 30 to 39.
     */
    private fun parsePriorityEvents(alarmCentral: AlarmCentral, response: IntArray): List<PriorityEvent> {
        val usageInfoByte = response[24]
        val powerWarningByte = response[30]
        val deviceProblemByte = response[31]
        val batteryLevelByte = response[32]
        val keyboardTamperByte = response[33]
        val malfunctionWarningByte = response[34]
        val sectorsQuantityBytes = response.copyOfRange(35, 37)
        val pgmsQuantityBytes = response.copyOfRange(37, 39)
        val outputStateByte = response[39]
        val usageInfo = parseUsageInfo(usageInfoByte)
        val powerWarning = parsePowerWarning(powerWarningByte)
        val keyboardProblem = parseKeyboardProblem(deviceProblemByte)
        val receiverProblem = parseReceiverProblem(deviceProblemByte)
        val inputBatteryLevel = parseBatteryLevel(batteryLevelByte)
        val checkKeyboards = parseKeyboardTamper(keyboardTamperByte)
        val sirenMalfunction = parseMalfunctionWarning(malfunctionWarningByte)
        val sectorQuantity = sectorsQuantityBytes.parseToBooleanList()
        val pgmsQuantity = pgmsQuantityBytes.parseToBooleanList()


        // Events are appended in a fixed order: siren on, keyboard tamper, power and battery
        // warnings, then wiring and send failures.
        val priorityEvents = mutableListOf<PriorityEvent>()
        if (AlarmUsageInfo.SIREN_ON in usageInfo) {
            priorityEvents.add(PriorityEvent(R.string.event_siren_on, alarmCentral))
        }
        // Keyboard tamper is raised if any of entries 4 to 7 of byte 33 is set.
        if (checkKeyboards.any { it }) {
            priorityEvents.add(PriorityEvent(R.string.event_keyboard_tamper, alarmCentral))
        }
        if (powerWarning.noPower) {
            priorityEvents.add(PriorityEvent(R.string.event_no_power, alarmCentral))
        }
        if (powerWarning.lowBattery) {
            priorityEvents.add(PriorityEvent(R.string.event_low_battery, alarmCentral))
        }
        if (powerWarning.invertedOrMissingBattery) {
            priorityEvents.add(PriorityEvent(R.string.event_battery_inverted_or_missing, alarmCentral))
        }
        if (powerWarning.batteryShort) {
            priorityEvents.add(PriorityEvent(R.string.event_battery_short, alarmCentral))
        }
        if (powerWarning.auxiliaryOutputOvercharge) {
            priorityEvents.add(PriorityEvent(R.string.event_auxiliary_output_overcharge, alarmCentral))
        }
        if (sirenMalfunction.sirenWireCut) {
            priorityEvents.add(PriorityEvent(R.string.event_siren_wire_cut, alarmCentral))
        }
        if (sirenMalfunction.phoneWireCut) {
            priorityEvents.add(PriorityEvent(R.string.event_phone_wire_cut, alarmCentral))
        }
        if (sirenMalfunction.sirenWireShort) {
            priorityEvents.add(PriorityEvent(R.string.event_siren_wire_short, alarmCentral))
        }
        if (sirenMalfunction.failedToSendEvent) {
            priorityEvents.add(PriorityEvent(R.string.event_failed_to_send_event, alarmCentral))
        }
        return priorityEvents
    }

    /**
     * Bytes 2 to 4 give open sectors, 8 to 10 fired sectors and 14 to 16 bypassed sectors. With no
     * sectors, one default sector is built per entry of the open list, with its index as position.
     */
    private fun parseSectorsStatus(sectorsList: List<Sector>, response: IntArray): List<Sector> {
        val sectorsAlarmedBytes = response.copyOfRange(2, 5)
        val sectorsFiredBytes = response.copyOfRange(8, 11)
        val sectorsExcludedBytes = response.copyOfRange(14, 17)
        val sectorsActivatedBytes = response.copyOfRange(40, 45)
        val sectorsAlarmed = sectorsAlarmedBytes.parseToBooleanList()
        val sectorsFired = sectorsFiredBytes.parseToBooleanList()
        val sectorsExcluded = sectorsExcludedBytes.parseToBooleanList()
        val sectorsActivated = sectorsActivatedBytes.parseToBooleanList()

        val sectors = sectorsList.run {
            // Sorting reads position as a number, which throws if it is not numeric; the status
            // index then matches the sorted order.
            if (isNotEmpty()) sortedBy { it.position.toLong() }
            else List(sectorsAlarmed.size) { index -> Sector(position = index.toString()) }
        }

        sectors.forEachIndexed { index, sector ->
            sector.status = SectorStatus(
                isOpen = sectorsAlarmed.getOrNull(index),
                isInAlarm = sectorsFired.getOrNull(index),
                isBypassed = sectorsExcluded.getOrNull(index)
            ).apply {
                // Keep the user-sector flag from the previous status
                isUserSector = sector.status?.isUserSector
            }
        }

        return sectors.sortedBy { it.position.toLong() }
    }

    private fun parseCentralModel(centralModelByte: Int) =
        AlarmModel.from(centralModelByte)

    /**
     * Reads the byte's hex digits as major and minor. For example, 0x12 (18) gives "12" and so
     * "1.2"; a value below 16 gives one digit and returns null, and a value above 255 keeps only
     * the first two digits.
     */
    private fun parseFirmwareVersion(firmwareVersionByte: Int): String? =
        firmwareVersionByte.toString(16).run {
            getOrNull(0)?.let { major -> getOrNull(1)?.let { minor -> "$major.$minor" } }
        }

    private fun parsePartitionsActivated(partitionsActivatedByte: Int): List<Boolean> =
        partitionsActivatedByte.parseToBooleanList().subList(0, 2)

    private fun parseUsageInfo(usageInfoByte: Int): List<AlarmUsageInfo> =
        AlarmUsageInfo.listFrom(usageInfoByte)

    /**
     * Bytes are hour, minute, day, month and years after 2000. SimpleDateFormat is lenient by
     * default, so out-of-range fields roll over instead of failing.
     */
    @SuppressLint("SimpleDateFormat")
    private fun parseTime(timeBytes: IntArray): Date {
        val hour = timeBytes[0]
        val minute = timeBytes[1]
        val day = timeBytes[2]
        val month = timeBytes[3]
        val year = timeBytes[4] + 2000
        return SimpleDateFormat("yyyy/M/d H:m")
            .parse("$year/$month/$day $hour:$minute")
    }

    /**
     * Entries 0 to 4 of byte 30 map in order to the five power warnings.
     */
    private fun parsePowerWarning(powerWarningByte: Int): AlarmPowerWarning {
        val powerWarning = powerWarningByte.parseToBooleanList()
        val noPower = powerWarning[0]
        val lowBattery = powerWarning[1]
        val invertedOrMissingBattery = powerWarning[2]
        val batteryShort = powerWarning[3]
        val auxiliaryOutputOvercharge = powerWarning[4]
        return AlarmPowerWarning(
            noPower,
            lowBattery,
            invertedOrMissingBattery,
            batteryShort,
            auxiliaryOutputOvercharge
        )
    }

    /**
     * Entries 0 to 3 and 4 to 7 of byte 31 split the same byte; subList throws if the list has
     * fewer than eight entries.
     */
    private fun parseKeyboardProblem(deviceProblemByte: Int): List<Boolean> =
        deviceProblemByte.parseToBooleanList().subList(0, 4)

    private fun parseReceiverProblem(deviceProblemByte: Int): List<Boolean> =
        deviceProblemByte.parseToBooleanList().subList(4, 8)

    /**
     * Only these five exact values map to a level; any other value, including combinations, gives
     * null.
     */
    private fun parseBatteryLevel(batteryLevelByte: Int): AlarmBatteryLevel? = when (batteryLevelByte) {
        1 -> AlarmBatteryLevel.VERY_LOW
        3 -> AlarmBatteryLevel.LOW
        7 -> AlarmBatteryLevel.MEDIUM
        15 -> AlarmBatteryLevel.HIGH
        17 -> AlarmBatteryLevel.CRITICAL
        else -> null
    }

    /**
     * subList is a view of entries 4 to 7.
     */
    private fun parseKeyboardTamper(keyboardTamperByte: Int): List<Boolean> =
        keyboardTamperByte.parseToBooleanList().subList(4, 8)

    /**
     * Entries 0 to 3 of byte 34 map in order to the four malfunction flags.
     */
    private fun parseMalfunctionWarning(malfunctionWarningByte: Int): AlarmMalfunctionState {
        val malfunctionWarning = malfunctionWarningByte.parseToBooleanList()
        val sirenWireCut = malfunctionWarning[0]
        val phoneWireCut = malfunctionWarning[1]
        val sirenWireShort = malfunctionWarning[2]
        val failedToSendEvent = malfunctionWarning[3]
        return AlarmMalfunctionState(
            sirenWireCut,
            phoneWireCut,
            sirenWireShort,
            failedToSendEvent
        )
    }

    /**
     * Returns a one-entry list from entry 6 of the output byte.
     */
    private fun parsePgmsState(outputStateByte: Int): List<Boolean> {
        val statuses = outputStateByte.parseToBooleanList()
        val statusIndex = 6
        return listOf(statuses[statusIndex])
    }

    /**
     * Only exactly 1 enables partitions; any other value, including other non-zero values, gives
     * false.
     */
    private fun parsePartitionEnabled(partitionEnabledByte: Int) = partitionEnabledByte == 1
}
