/*
 * Decodes AMT 8000 panel responses into the AlarmCentral model. Each response is an IntArray
 * holding one byte value per element, and the parsers mutate and return the AlarmCentral passed
 * in. Every parser strips a fixed header (8 bytes, or 9 for PGM replies) and the final byte, then
 * reads flags at fixed payload offsets through parseToBooleanList. The status reply passes through
 * parseAlarmCentralStatus, parseSectorsStatus and parsePgmsStatus. That path reuses the sectors
 * and pgms lists filled by the name and PGM-list parsers, so parseAlarmPgm must run before PGM
 * status can be read.
 */
package br.com.pelretra.integrador.amt.utils

import android.annotation.SuppressLint

import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.enums.AMT800GeneralTrouble
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentralStatus
import br.com.pelretra.integrador.amt.models.partition.PartitionStatus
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
 * Holds no state of its own; each function works only on its arguments, the AlarmCentral it
 * receives and the application resources.
 */
object AMT8000ParseHelper {
    private const val PACKAGE_FRAME_SIZE = 7
    /**
     * Positions in the raw response, header included, of the current fragment number and the
     * fragment count; picture data starts at PICTURE_INITIAL_INDEX.
     */
    private const val FRAGMENT_INDEX = 12
    private const val NUMBER_OF_FRAGMENTS_INDEX = 13
    private const val PICTURE_INITIAL_INDEX = 14

    fun parseStatusResponse(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentral? {
        // A response shorter than 144 changes only status, which is reset to lastStatus, so the
        // caller keeps the last complete reading instead of a partial one.
        if (bytes.size < 144) {
            Timber.tag("AMT8000StatusResponse").e("          Response size does not match expected size. Expected: 144, size: ${bytes.size}")
            return alarmCentral.apply { status = lastStatus }
        }

        Timber.tag("AMT8000 Status Response").d(bytes.joinToString { it.toString(16) })

        /** Payload without the first 8 bytes and the last byte */
        val bytesData = bytes.copyOfRange(8, bytes.size - 1)

        // Status is parsed before lastStatus is copied below, so a later short response falls back
        // to this reading.
        alarmCentral.status = parseAlarmCentralStatus(
            alarmCentral,
            bytesData
        )

        alarmCentral.lastStatus = alarmCentral.status
        alarmCentral.sectors = parseSectorsStatus(alarmCentral.sectors, bytesData)

        // bytesData is 9 elements shorter than bytes, so this guard needs at least 148 raw bytes.
        // parsePgmsStatus reads payload indices 137 and 138, which a 144-byte response (135
        // payload bytes) lacks. With no known PGMs, or a shorter response, the list is cleared.
        alarmCentral.pgms = if ((alarmCentral.pgms?.size ?: 0) > 0 && bytesData.size > 138) {
            parsePgmsStatus(alarmCentral.pgms!!, bytesData)
        } else {
            emptyList()
        }

        // parsePartitionsActivated returns one entry per byte of its 16-byte slice, so this is 16
        // whenever a status was parsed, and 1 only if status is null.
        alarmCentral.numberOfPartitions = alarmCentral.status?.partitionsActivated?.size ?: 1
        alarmCentral.partitionsEnabled = alarmCentral.status?.partitionsEnabled ?: false

        return alarmCentral
    }

    /**
     * Indexes the raw response, header included.
     */
    fun parseFragmentIndex(response: IntArray): Int {
        return response[FRAGMENT_INDEX]
    }

    fun parseNumOfFragments(response: IntArray): Int {
        return response[NUMBER_OF_FRAGMENTS_INDEX]
    }

    /**
     * Drops the 14-byte prefix and the trailing byte; toByte keeps the low 8 bits, so 200 becomes
     * -56.
     */
    fun parsePicturePayload(response: IntArray): List<Byte> {
        return response
            .copyOfRange(PICTURE_INITIAL_INDEX, response.size - 1)
            .map { it.toByte() }
    }

    fun parseSectorsName(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentral {
        if (bytes.size < 9) return alarmCentral
        val bytesData = bytes.copyOfRange(8, bytes.size - 1)

        // Records are 15 bytes: an index byte, then 14 name bytes. A trailing partial record stops
        // the loop. For example, with 31 payload bytes the records at 0 and 15 are read, and i =
        // 30 breaks because 44 > 30.
        for (i in bytesData.indices step 15) {
            if (i + 14 > bytesData.lastIndex) break
            /** 1 byte for sector position, 14 for sector name */
            val sectorNamePackage = bytesData.slice(i..i + 14)
            val sectorIndex = sectorNamePackage[0]
            // Indices outside the existing sector list are skipped; this parser never creates
            // sectors, so they must already exist, e.g. from parseSectorsStatus.
            if (sectorIndex !in alarmCentral.sectors.indices) continue
            var sectorName = sectorNamePackage
                .slice(1..sectorNamePackage.size - 1)
                .map { it.toChar() }.toCharArray().concatToString()
                .removeUnknownCharsWithLowerCase()
                .trim()
            // A blank name falls back to the localized template with the one-based number, e.g.
            // index 0 gives sector 1.
            sectorName = sectorName.ifEmpty {
                IntegradorApplication.applicationContext().resources.getString(R.string.alarm_sector_name, sectorIndex + 1)
            }

            // The flag is raised only on an actual change, so repeating the same reply leaves
            // updateSectorName as it was.
            if (alarmCentral.sectors[sectorIndex].name != sectorName) {
                alarmCentral.sectors[sectorIndex].name = sectorName
                alarmCentral.updateSectorName = true
            }
        }

        return alarmCentral
    }

    fun parseUsersNames(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentral {
        // On first use, creates 100 placeholder users indexed 0 to 99, so indices from the reply
        // can be written directly.
        if (alarmCentral.alarmUsers.size == 0) {
            val list = ArrayList<AlarmUser>(100)
            for (i in 0 until 100) {
                list.add(AlarmUser(i))
            }
            alarmCentral.alarmUsers = list
        }

        if (bytes.size < 9) return alarmCentral
        val bytesData = bytes.copyOfRange(8, bytes.size - 1)

        for (i in bytesData.indices step 15) {
            if (i + 14 > bytesData.lastIndex) break
            /** 1 byte for user position, 14 for user name */
            val userNamePackage = bytesData.slice(i..i + 14)
            val userIndex = userNamePackage[0]
            // Uses the same 15-byte record layout as sector names; out-of-range indices are
            // skipped.
            if (userIndex !in alarmCentral.alarmUsers.indices) continue
            var userName = userNamePackage
                .slice(1..userNamePackage.size - 1)
                .map { it.toChar() }.toCharArray().concatToString()
                .removeUnknownCharsWithLowerCase()
                .trim()
            // The fallback number is the index as received, without adding one. No update flag is
            // set here, and the name is overwritten on every call.
            userName = userName.ifEmpty {
                IntegradorApplication.applicationContext().resources.getString(R.string.alarm_user_name, userIndex)
            }
            Timber.tag("SYNCUSERS").d("Usuário ${userIndex}: $userName")
            alarmCentral.alarmUsers[userIndex].name = userName
        }

        return alarmCentral
    }

    fun parseAlarmPgm(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentral {
        val pgms = mutableListOf<Pgm>()
        if (bytes.size < 10) return alarmCentral
        // PGM replies carry a 9-byte header, one more than sector and user replies.
        val bytesData = bytes.copyOfRange(9, bytes.size - 1)

        for (i in 0..15) { // Max number of PGMs per AMT8000 is 16
            if (i > bytesData.lastIndex) break
            if (bytesData[i] == 0xFF) {
                /**
                the values for the supported PGM orders are between 00 and 15.
                The value 0xFF means the PGM is not configurated. It appears in any position
                in the list of 16 values depending on the order.
                 */
                continue
            }
            // Position i, not the byte value, becomes the order. An existing Pgm with that order
            // is reused, so its name and status survive; otherwise a new one is created.
            pgms.add(
                (alarmCentral.pgms?.firstOrNull { it.order == i.toString() } ?: Pgm()).apply { order = i.toString() }
            )
        }

        // Only the sequence of orders is compared. For example, old [0, 2] and new [0, 1, 2]
        // differ, so the list is replaced. If alarmCentral.pgms is null, any result, even an empty
        // one, counts as a change.
        val newPgms = pgms.map { it.order }
        val oldPgms = alarmCentral.pgms?.map { it.order }
        if (newPgms != oldPgms) {
            alarmCentral.pgms = pgms
            alarmCentral.updatePgms = true
        }

        return alarmCentral
    }

    fun parsePgmsNames(alarmCentral: AlarmCentral, bytes: IntArray): AlarmCentral {
        if (bytes.size < 10) return alarmCentral
        val bytesData = bytes.copyOfRange(9, bytes.size - 1)

        var i = 0
        // Names are fixed 14-byte blocks with no index byte. i counts blocks, so block n goes to
        // the PGM whose order is n. Blocks with no matching PGM are dropped, and names change in
        // place without setting updatePgms.
        for (pgmNamePackageIndex in bytesData.indices step 14) {
            if (pgmNamePackageIndex + 13 > bytesData.lastIndex) break
            var pgmName = bytesData.slice(pgmNamePackageIndex..pgmNamePackageIndex + 13)
                .map { it.toChar() }.toCharArray().concatToString()
                .removeUnknownCharsWithLowerCase()
                .trim()
            pgmName = pgmName.ifEmpty {
                IntegradorApplication.applicationContext().resources.getString(R.string.alarm_pgm_name, i + 1)
            }
            val pgm = alarmCentral.pgms?.firstOrNull { it.order.toInt() == i }
            if ((pgm != null) && (pgm.name != pgmName)) {
                pgm.name = pgmName
            }
            i++
        }

        return alarmCentral
    }

    private fun parseAlarmCentralStatus(
        alarmCentral: AlarmCentral,
        bytes: IntArray
    ): AlarmCentralStatus {
        // Offsets here are into the payload after the 8-byte header.
        val centralModelByte = bytes[0]
        // Three bytes, which parseFirmwareVersion formats as decimal parts.
        val firmwareVersionBytes = bytes.copyOfRange(1, 4)
        /** 1 byte indicating the resources available on alarm */
        val resourcesBytes = bytes.copyOfRange(4, 5)
        /** 16 bytes indicating the partitions activation status */
        val partitionsBytes = bytes.copyOfRange(21, 37)
        /** Time bytes: day, month, year, hour and minute */
        val timeBytes = bytes.copyOfRange(64, 70)
        /** Panic status */
        val panicStatusByte = bytes[72]

        val centralModelStatus = parseCentralModel(centralModelByte)
        val firmwareVersionStatus = parseFirmwareVersion(firmwareVersionBytes)
        val partEnabledStatus = parsePartitionEnabled(resourcesBytes)
        val partActvStatus = parsePartitionsActivated(partitionsBytes)
        val time = parseTime(timeBytes)
        /**
         * First partition status byte
         * bit 0 -> partition is activated.
         * bit 1 -> partition is partially activated.
         * bit 2 -> partition is in alarm.
         */
        val partitionStatusByte = partitionsBytes[0]
        // All four flags come from the first partition's byte only; isDeactivated is simply the
        // inverse of list position 0.
        val isPartitionActivatedStatus = parsePartitionStatus(partitionStatusByte).isActivated
        val isPartitionDeactivatedStatus = parsePartitionStatus(partitionStatusByte).isDeactivated
        val isPartitionPartialStatus = parsePartitionStatus(partitionStatusByte).isPartial
        val isPartitionFiringStatus = parsePartitionStatus(partitionStatusByte).isInAlarm
        val isPanicActiveStatus = parsePanicStatus(panicStatusByte)
        // Reads the trouble flags from payload bytes 71 and 72.
        val priorityEventsList = parsePriorityEvents(alarmCentral, bytes)

        return AlarmCentralStatus(
            alarmCentralModel = centralModelStatus,
            firmwareVersion = firmwareVersionStatus,
            partitionsEnabled = partEnabledStatus,
            partitionsActivated = partActvStatus,
            isActivated = isPartitionActivatedStatus,
            isDeactivated = isPartitionDeactivatedStatus,
            isPartial = isPartitionPartialStatus,
            isInAlarm = isPartitionFiringStatus,
            isInPanic = isPanicActiveStatus,
            time = time,
            hasPartitionInAlarm = isPartitionFiringStatus,
            priorityEvents = priorityEventsList
        )
    }

    private fun parsePriorityEvents(
        alarmCentral: AlarmCentral,
        bytes: IntArray
    ): List<PriorityEvent> {
        /** General trouble bytes */
        val generalTroubleByte = bytes.copyOfRange(71, 73)

        // Each trouble byte becomes its own Boolean list, keeping byte boundaries for the index
        // arithmetic in buildPriorityEvents.
        val general = generalTroubleByte.map { it.parseToBooleanList() }

        return buildPriorityEvents(alarmCentral, general)
    }

    private fun buildPriorityEvents(
        alarmCentral: AlarmCentral,
        general: List<List<Boolean>>
    ): List<PriorityEvent> {
        val priorityEvents = mutableListOf<PriorityEvent>()
        general.forEachIndexed { generalIndex, bytes ->
            bytes.forEachIndexed byteLoop@{ byteIndex, bit ->
                if (!bit) return@byteLoop
                // The flat trouble index is the byte number times 8 plus the position in that
                // byte's list. For example, the second byte at position 3 gives 11. Indices that
                // fromIndex does not map are ignored.
                AMT800GeneralTrouble.fromIndex(generalIndex.times(8).plus(byteIndex))?.let {
                    priorityEvents.add(PriorityEvent(it.descriptionRes, alarmCentral))
                }
            }
        }
        return priorityEvents
    }

    private fun parseSectorsStatus(sectorsList: List<Sector>, bytes: IntArray): List<Sector> {
        /** 8 bytes, one bit per sector, indicating if the sector is open */
        val sectorsOpenBytes = bytes.copyOfRange(12, 20)
        /** 8 bytes, one bit per sector, indicating if the sector is shut */
        val sectorsShutBytes = bytes.copyOfRange(38, 46)
        /** 8 bytes, one bit per sector, indicating if the sector has lost violation */
        val sectorsLostViolationBytes = bytes.copyOfRange(46, 54)
        /** 8 bytes, one bit per sector, indicating if the sector had previously shut event */
        val sectorsEventShutBytes = bytes.copyOfRange(54, 62)
        /** 8 bytes, one bit per sector, indicating if the sector is with low battery */
        val sectorsLowBatteryBytes = bytes.copyOfRange(73, 81)
        /** 8 bytes, one bit per sector, indicating if the sector is with a violation */
        val sectorsViolationBytes = bytes.copyOfRange(105, 113)

        val sectorsOpen = sectorsOpenBytes.parseToBooleanList()
        val sectorsShut = sectorsShutBytes.parseToBooleanList()
        val sectorsLostViolation = sectorsLostViolationBytes.parseToBooleanList()
        val sectorsEventShut = sectorsEventShutBytes.parseToBooleanList()
        val sectorsViolation = sectorsViolationBytes.parseToBooleanList()
        val sectorsLowBattery = sectorsLowBatteryBytes.parseToBooleanList()

        // Creates the sectors when none exist yet
        val sectors = sectorsList.ifEmpty {
            sectorsShut.indices.map { i ->
                Sector(position = i.toString())
            }
        }.sortedBy { it.position.toLong() }

        // Flags are matched by the sector's place in the position-sorted list, not by its position
        // value. getOrNull leaves a flag null when its list is shorter than the sector list.
        sectors.forEachIndexed { index, sector ->
            sector.status = SectorStatus(
                isInAlarm = sectorsViolation.getOrNull(index),
                hasLowBattery = sectorsLowBattery.getOrNull(index),
                isOpen = sectorsOpen.getOrNull(index),
                // Integrador asks an AMT 8000 for no user permissions, so every zone of its status is the user's
                isUserSector = true
            )
        }

        // Sorting again returns the sectors in numeric position order for the caller.
        return sectors.sortedBy { it.position.toLong() }
    }

    private fun parsePgmsStatus(
        pgmList: List<Pgm>,
        bytes: IntArray
    ): List<Pgm> {
        /** 2 bytes indicating PGM status */
        val pgmsOnBytes = bytes.copyOfRange(137, 139)
        /** 2 bytes indicating if PGM is enabled */
        val pgmEnabledBytes = bytes.copyOfRange(119, 121)
        /** 2 bytes indicating if PGM is in times  */
        val pgmInTimeListBytes = bytes.copyOfRange(87, 89)

        val pgmsOn = pgmsOnBytes.parseToBooleanList()
        val pgmEnabled = pgmEnabledBytes.parseToBooleanList()
        val pgmInTimeList = pgmInTimeListBytes.parseToBooleanList()


        // Each PGM's numeric order indexes the ON flags, so orders must fall within pgmsOn;
        // parseAlarmPgm assigns only 0 to 15.
        pgmList.forEach { pgm ->
            pgm.status = PgmStatus(
                isActivated = pgmsOn[pgm.order.toInt()]
            )
        }

        return pgmList
    }

    private fun parseCentralModel(centralModelByte: Int): AlarmModel? {
        return AlarmModel.from(centralModelByte)
    }

    private fun parseFirmwareVersion(firmwareVersionBytes: IntArray): String? {
        // Returns null only if fewer than three bytes arrive; e.g. [1, 2, 3] yields 1.2.3.
        val version1 = firmwareVersionBytes.getOrNull(0) ?: return null
        val version2 = firmwareVersionBytes.getOrNull(1) ?: return null
        val version3 = firmwareVersionBytes.getOrNull(2) ?: return null

        return "$version1.$version2.$version3"
    }

    private fun parsePartitionEnabled(resourcesBytes: IntArray): Boolean {
        // Position 3 of the resources byte's flag list marks partitions as enabled; a missing byte
        // reads as false.
        val resourcesBits = resourcesBytes.getOrNull(0)?.parseToBooleanList()
        return resourcesBits?.getOrNull(3) == true
    }

    private fun parsePartitionsActivated(partitionsBytes: IntArray): List<Boolean> {
        return partitionsBytes
            .toMutableList()
            .map { it.parseToBooleanList().getOrNull(7) ?: false }
    }

    private fun parsePartitionStatus(byte: Int): PartitionStatus {
        val bits = byte.parseToBooleanList()
        val isBit0Activated = bits.getOrNull(0) == true
        val isBit1Activated = bits.getOrNull(1) == true
        val isBit2Activated = bits.getOrNull(2) == true
        return PartitionStatus(
            isActivated = isBit0Activated,
            isDeactivated = !isBit0Activated,
            isPartial = isBit1Activated,
            isInAlarm = isBit2Activated
        )
    }

    private fun parsePanicStatus(byte: Int): Boolean {
        // Only list position 0 of the panic byte is read.
        return byte.parseToBooleanList().getOrNull(0) == true
    }

    @SuppressLint("SimpleDateFormat")
    private fun parseTime(timeBytes: IntArray): Date {
        val day = timeBytes[0]
        val month = timeBytes[1]
        // The panel sends the year as an offset from 2000, e.g. 24 becomes 2024.
        val year = timeBytes[2] + 2000
        val hour = timeBytes[3]
        val minute = timeBytes[4]

        // The single-letter pattern accepts unpadded numbers. For example, day 5, month 3, hour 14
        // and minute 7 parse from 2024/3/5 14:7, in the default time zone.
        return SimpleDateFormat("yyyy/M/d H:m").parse("$year/$month/$day $hour:$minute")
    }
}
