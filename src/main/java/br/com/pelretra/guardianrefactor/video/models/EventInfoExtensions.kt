/*
 * Converts three kinds of device SDK query result into the app's EventInfo model and turns the
 * SDK's integer event and object codes into enums. IVS media file results and media query results
 * bring an event list and a file path. Smart-detection records get a fixed event type and no path.
 * Codes these mappings do not list fall back to UNKNOWN instead of failing.
 */
@file:JvmName("EventInfoKt")

package br.com.pelretra.guardianrefactor.video.models

import br.com.pelretra.guardianrefactor.utils.extensions.toCalendar
import br.com.pelretra.guardianrefactor.video.utils.enums.EventFilter
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs

import com.company.NetSDK.MEDIAFILE_IVS_EVENT_INFO
import com.company.NetSDK.NET_OUT_MEDIA_QUERY_FILE
import com.company.NetSDK.NET_SMD_DATA_INFO

import kotlin.text.Charsets

/**
 * Only the first entry of nEventLists decides the event type, and an empty array would throw here.
 */
fun MEDIAFILE_IVS_EVENT_INFO.toIvsEventInfo(): EventInfo = EventInfo(
    this.nChannelID,
    this.stuStartTime.toCalendar(),
    this.stuEndTime.toCalendar(),
    getEventType(this.nEventLists[0]),
    getIvsEventFilter(this.emIvsObject),
    String(this.szFilePath, Charsets.UTF_8),
    null,
)

/**
 * This result has no object filter to map, so NONE is used instead of UNKNOWN.
 */
fun NET_OUT_MEDIA_QUERY_FILE.toIvsEventInfo(): EventInfo = EventInfo(
    this.nChannelID,
    this.stuStartTime.toCalendar(),
    this.stuEndTime.toCalendar(),
    getEventType(this.nEventLists[0]),
    EventFilter.NONE,
    String(this.szFilePath),
    null,
)

fun NET_SMD_DATA_INFO.toIvsEventInfo(): EventInfo = EventInfo(
    this.nChannel,
    this.stuStartTime.toCalendar(),
    this.stuEndTime.toCalendar(),
    EventTypeIvs.SMART_DETECTION,
    getSmdEventFilter(this.emSmdRecordType),
    null,
    null
)

// Maps the SDK's IVS event code to its event type
private fun getEventType(type: Int): EventTypeIvs =
    when (type) {
        2 -> EventTypeIvs.CROSS_LINE
        3 -> EventTypeIvs.CROSS_REGION
        5 -> EventTypeIvs.OBJECT_LEFT
        277 -> EventTypeIvs.OBJECT_TAKEN
        else -> EventTypeIvs.UNKNOWN
    }

private fun getIvsEventFilter(filter: Int): EventFilter =
    when (filter) {
        2 -> EventFilter.PEOPLE
        3 -> EventFilter.VEHICLE
        else -> EventFilter.UNKNOWN
    }

/**
 * Object codes depend on the source: 2 maps to PEOPLE in getIvsEventFilter but to VEHICLE here.
 */
private fun getSmdEventFilter(filter: Int): EventFilter =
    when (filter) {
        1 -> EventFilter.PEOPLE
        2 -> EventFilter.VEHICLE
        3 -> EventFilter.PEOPLE_AND_VEHICLE
        else -> EventFilter.UNKNOWN
    }
