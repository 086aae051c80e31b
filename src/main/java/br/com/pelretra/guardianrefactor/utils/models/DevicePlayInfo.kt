package br.com.pelretra.guardianrefactor.utils.models

import br.com.pelretra.guardianrefactor.video.models.EventRecord

/**
 * One poll of a playing channel: the played time reported by the player, the channel's current
 * time, whether there are recordings ahead of it, and the records around the start time.
 */
data class DevicePlayInfo(
    val playedTime: Int?,
    val currentChannelTime: Long?,
    val hasRecordsInRange: Boolean?,
    val records: List<EventRecord>
)
