/*
 * Groups a channel pair with its event records plus mutable timeDiff and positionOnScreen values.
 */
package br.com.pelretra.guardianrefactor.video.models

data class TimelineChannelRecords(
    val channelPair: ChannelPair,
    var timeDiff: Long,
    var positionOnScreen: Int,
    var eventRecord: MutableList<EventRecord>
)
