/*
 * Turns an EventParams query into one of three NetSDK input structures: an SMD data search, a
 * newer IVS media-file query and an older media-file query. All three handle a missing channel
 * (-1) and missing times (left null) the same way. Private helpers below map the event type and
 * filter enums to the integer codes those structures take.
 */
@file:JvmName("EventParamsKt")

package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.video.utils.enums.EventFilter
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs
import br.com.pelretra.guardianrefactor.video.utils.extensions.toNET_TIME

import com.company.NetSDK.MEDIAFILE_IVS_EVENT_PARAM
import com.company.NetSDK.NET_IN_MEDIA_QUERY_FILE
import com.company.NetSDK.NET_IN_START_FIND_SMD_DATA

fun EventParams.toSmdEventParams(): NET_IN_START_FIND_SMD_DATA {
    return NET_IN_START_FIND_SMD_DATA().apply {
        this.stuCondition.nSmdRecordTypeNum = 1
        this.stuCondition.emOrder = 1
        // Only slot 0 is filled, matching the record type count of 1 set above.
        this.stuCondition.emSmdRecordType[0] = filter.getSmdEventFilter()
        this.stuCondition.nChannel = channelIndex ?: -1
        this.stuCondition.stuStartTime = startTime?.toNET_TIME()
        this.stuCondition.stuEndTime = endTime?.toNET_TIME()
    }
}

fun EventParams.toNewIvsEventParams(): MEDIAFILE_IVS_EVENT_PARAM {
    return MEDIAFILE_IVS_EVENT_PARAM().apply {
        nFlagCount = 1
        emFlagLists[0] = 3
        nChannelID = channelIndex ?: -1
        stuStartTime = startTime?.toNET_TIME()
        stuEndTime = endTime?.toNET_TIME()
        // A null or unmapped type gives -1.
        nRuleType = type.getEventType()
        // Only the positive object codes are counted
        nIvsObjectNum = filter.getIvsEventFilter().filter { it > 0 }.size
        // Each call builds a new array, so this array is separate from the one counted above;
        // the positive codes are moved to the front in order and the remaining slots stay 0.
        emIvsObject = filter.getIvsEventFilter().filter { it > 0 }.toIntArray().copyOf(16)
    }
}

fun EventParams.toOldIvsEventParams(): NET_IN_MEDIA_QUERY_FILE {
    return NET_IN_MEDIA_QUERY_FILE().apply {
        nMediaType = 1
        nFalgCount = 1
        emFalgLists[0] = 3
        emResultOrder = 2
        nChannelID = channelIndex ?: -1
        stuStartTime = startTime?.toNET_TIME()
        stuEndTime = endTime?.toNET_TIME()
        nEventCount = 1
        nEventLists[0] = type.getEventType()
    }
}

private fun EventTypeIvs?.getEventType() = when (this) {
    EventTypeIvs.OBJECT_TAKEN -> 277
    EventTypeIvs.OBJECT_LEFT -> 5
    EventTypeIvs.CROSS_LINE -> 2
    EventTypeIvs.CROSS_REGION -> 3
    else -> -1
}

/**
 * Null and every filter other than PEOPLE or VEHICLE map to 3.
 */
private fun EventFilter?.getSmdEventFilter() = when (this) {
    EventFilter.PEOPLE -> 1
    EventFilter.VEHICLE -> 2
    else -> 3
}

/**
 * Always returns 16 slots. For PEOPLE_AND_VEHICLE, the positive-only filter in toNewIvsEventParams
 * keeps 1, 4, 2, 3, so the count is 4. The else branch leaves all zeros, giving a count of 0 and
 * an all-zero object list.
 */
private fun EventFilter?.getIvsEventFilter(): IntArray {
    val ivsObjects = IntArray(16)

    when (this) {
        EventFilter.PEOPLE -> ivsObjects[0] = 2
        EventFilter.VEHICLE -> ivsObjects[0] = 3
        EventFilter.PEOPLE_AND_VEHICLE -> {
            ivsObjects[0] = 0
            ivsObjects[1] = 1
            ivsObjects[2] = 4
            ivsObjects[3] = 2
            ivsObjects[4] = 3
        }
        else -> {
            ivsObjects[0] = 0
        }
    }

    return ivsObjects
}
