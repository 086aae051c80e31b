/*
 * Builds the title and body text shown for a stored alarm event, turning event codes, sectors,
 * users, partitions and device codes into localized strings. getDefaultTitleAndDescription gives a
 * base pair, taken from the event code or name and the alarm central description. The other three
 * functions each take such a base pair and refine it for one panel family, adding sector, user,
 * partition or device details and sometimes replacing the title. Each returns a new Pair. The AMT
 * and eletricfier variants return the base pair unchanged when the event record is null.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import android.content.Context
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.utils.enums.EventCode
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent

/**
 * The title comes from the event code's string resource when the code is known, otherwise from the
 * event's own name, otherwise it is empty. A null receiver yields two empty strings.
 */
fun LocalEvent?.getDefaultTitleAndDescription(
    context: Context,
    maxBodySize: Int? = null
): Pair<String, String> {
    val alarmEvent = this?.event
    val eventCode = alarmEvent?.eventId?.let { EventCode.fromCode(it) }
    var bodyText = this?.alarmCentral?.description.orEmpty()

    // The body is cut only when a thumbnail URL exists and a limit is given. With maxBodySize 10
    // and a 15-character description, the result is the first 10 characters plus "...", 13 in all.
    return Pair(
        eventCode?.nameResource?.let { context.getString(it) } ?: alarmEvent?.name.orEmpty(),
        if (this?.urlThumb != null && maxBodySize != null && bodyText.length > maxBodySize) {
            "${bodyText.substring(0, maxBodySize)}..."
        } else {
            bodyText
        }
    )
}

fun LocalEvent.getAMTEventDescription(
    context: Context,
    baseTitleText: String,
    baseBodyText: String
): Pair<String, String> {
    var titleText = baseTitleText
    var bodyText = baseBodyText
    // Without an event record no detail can be added, so the base texts come back as given.
    val event = this.event ?: return Pair(titleText, bodyText)

    if (event.eventId == EventCode.USER_DEACTIVATION.code || event.eventId == EventCode.USER_ACTIVATION.code) {
        sectorCode?.let {
            // Codes 100 to 199 are the band that getAmt8000EventTitleAndDescription labels as
            // control devices, so here the title notes that the user change came from a control.
            if (it in 100..199) {
                titleText += " ${context.getString(R.string.alarm_event_device_title_by_control)}"
            }
        }
    }

    if (event.isSectorEvent()) {
        sector?.let { mSector ->
            val positionStr = String.format("%02d", mSector.position + 1)
            // The custom name is added in brackets only when it differs from the default, which
            // avoids text like "X (X)".
            val sectorStr = if (mSector.name == mSector.defaultName) {
                mSector.defaultName
            } else {
                "${mSector.defaultName} (${mSector.name})"
            }
            val description =
                context.getString(R.string.alarm_sector_item_description, positionStr, sectorStr)
            if (description.isNotBlank()) {
                bodyText += " - $description"
            }
        }
    } else if (event.isUserPartitionEvent()) {
        // A null model counts as not eletricfier, so the partition suffix is added unless the
        // model is known to be one.
        if (alarmCentral?.model?.isEletricfier() != true) {
            partitionCharacter?.let {
                bodyText += context.getString(R.string.local_event_partition, it)
            }
        }

        alarmUser?.nullIfBlank()
            ?.let {
                bodyText += context.getString(R.string.local_event_user, it)
            }
    } else if (event.isUserEvent()) {
        alarmUser?.nullIfBlank()?.let {
            bodyText += context.getString(R.string.local_event_user, it)
        }
    } else if (event.isPgmEvent()) {
        // The PGM number comes from alarmPartition padded to two digits, so 3 becomes "03".
        alarmPartition?.let { partition ->
            val pgmStr =
                context.getString(
                    R.string.alarm_event_device_pgm,
                    String.format("%02d", partition)
                )
            bodyText += if (alarmUser != null) {
                " - $pgmStr - $alarmUser"
            } else {
                " - $pgmStr"
            }
        }
    }

    return Pair(titleText, bodyText)
}

fun LocalEvent.getEletricfierEventTitleAndDescription(
    context: Context,
    baseTitleText: String,
    baseBodyText: String
): Pair<String, String> {
    var titleText = baseTitleText
    var bodyText = baseBodyText
    val event = this.event ?: return Pair(titleText, bodyText)
    // The event code is resolved once and reused below, where the user-partition branch may
    // override the title set here.
    val eventCode = event.eventId?.let { EventCode.fromCode(it) }

    if (eventCode != null) {
        titleText = context.getString(eventCode.eletricfierNameResource)
    }

    if (event.isSectorEvent()) {
        if (sector != null) {
            val friendlyName = sector?.friendlyName.orEmpty()
            val name = sector?.name.orEmpty()

            // The friendly name is kept only alongside a non-blank name. A sector with only a
            // friendly name adds nothing to the body.
            val sectorName =
                if (friendlyName.isNotBlank() && name.isNotBlank()) "$friendlyName $name" else name

            if (sectorName.isNotBlank()) {
                bodyText += " - $sectorName"
            }
        }
    } else if (event.isUserPartitionEvent()) {
        // Partition 2 keeps the eletricfier title. Any other or missing partition switches to the
        // standard nameResource title.
        if (alarmPartition != null && alarmPartition == 2) {
            eventCode?.let {
                titleText = context.getString(it.eletricfierNameResource)
            }
        } else {
            eventCode?.let {
                titleText = context.getString(it.nameResource)
            }
        }
        alarmUser?.nullIfBlank()?.let {
            bodyText += context.getString(R.string.local_event_user, it)
        }
    } else if (event.isUserEvent()) {
        alarmUser?.nullIfBlank()?.let {
            bodyText += context.getString(R.string.local_event_user, it)
        }
    } else if (event.isPgmEvent()) {
        alarmPartition?.let { partition ->
            val pgmStr = context.getString(
                R.string.alarm_event_device_pgm, String.format("%02d", partition)
            )
            bodyText += " - $pgmStr"
        }
    }

    return Pair(titleText, bodyText)
}

fun LocalEvent.getAmt8000EventTitleAndDescription(
    context: Context,
    defaultTitle: String,
    defaultBody: String
): Pair<String, String> {
    var title = defaultTitle
    var body = defaultBody

    // With no sectorCode the defaults are returned untouched; otherwise the title is rebuilt from
    // the event code and a device type.
    sectorCode?.let {
        var deviceStr = ""
        var deviceTypeStr = ""
        // The sector code range tells which kind of device raised the event
        when (it) {
            in 100..199 -> {
                // Subtracting the band start gives the device index, so 105 becomes "005".
                // Controls use three digits; the other bands use two.
                deviceStr =
                    context.getString(
                        R.string.alarm_event_device_control,
                        String.format("%03d", it - 100)
                    )
                deviceTypeStr = context.getString(R.string.alarm_event_device_title_control)
            }

            in 200..299 -> {
                deviceStr =
                    context.getString(
                        R.string.alarm_event_device_keypad,
                        String.format("%02d", it - 200)
                    )
                deviceTypeStr = context.getString(R.string.alarm_event_device_title_keypad)
            }

            in 300..399 -> {
                deviceStr =
                    context.getString(
                        R.string.alarm_event_device_siren,
                        String.format("%02d", it - 300)
                    )
                deviceTypeStr = context.getString(R.string.alarm_event_device_title_siren)
            }

            in 400..499 -> {
                deviceStr =
                    context.getString(
                        R.string.alarm_event_device_expander,
                        String.format("%02d", it - 400)
                    )
                deviceTypeStr = context.getString(R.string.alarm_event_device_title_expander)
            }

            in 500..599 -> {
                deviceStr =
                    context.getString(
                        R.string.alarm_event_device_pgm,
                        String.format("%02d", it - 500)
                    )
                deviceTypeStr = context.getString(R.string.alarm_event_device_title_pgm)
            }

            // Code 0 sets a device type but no body suffix. Codes outside every band leave both
            // strings empty.
            0 -> {
                deviceTypeStr = context.getString(R.string.alarm_event_device_title_alarm)
            }
        }

        // The title is cleared first, so an unknown or missing event code gives an empty title
        // instead of the default. The genericNameResource template is filled with the device type,
        // which may be empty.
        title = ""
        event?.eventId?.let { eventId ->
            EventCode.fromCode(eventId)?.let { eventCode ->
                title = context.getString(eventCode.genericNameResource, deviceTypeStr)
            }
        }

        if (deviceStr.isNotEmpty()) {
            body += " - $deviceStr"
        }
    }

    return Pair(title, body)
}
