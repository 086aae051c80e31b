/*
 * Holds a mutable snapshot of an alarm central's reported state; with @Parcelize the plugin
 * generates the parcel write and read code, so it can pass between Android components.
 */
package br.com.pelretra.integrador.amt.models.alarmcentral

import android.annotation.SuppressLint
import android.os.Parcelable

import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.utils.pokos.PriorityEvent

import java.util.Date

import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
class AlarmCentralStatus(
    var alarmCentralModel: AlarmModel?,
    var firmwareVersion: String?,
    var partitionsEnabled: Boolean,
    var partitionsActivated: List<Boolean>,
    var isActivated: Boolean,
    var isDeactivated: Boolean,
    var isPartial: Boolean,
    var isInAlarm: Boolean,
    var isInPanic: Boolean,
    var time: Date?,
    var hasPartitionInAlarm: Boolean,
    var priorityEvents: List<PriorityEvent> = listOf()
) : Parcelable
