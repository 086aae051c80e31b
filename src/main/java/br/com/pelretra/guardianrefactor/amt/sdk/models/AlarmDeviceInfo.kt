/*
 * Holds one alarm device's reported state (identity, firmware, clock, sectors, partitions, PGMs
 * and problems) as mutable properties that start unset, so callers can fill them piecemeal.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models

import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import java.util.Date

/**
 * Every property is open; only partialMode (PARTIAL) and alarmProblems (empty, non-null) have
 * non-null defaults.
 */
open class AlarmDeviceInfo(
    open var mac: String? = null,
    open var model: AlarmModel? = null,
    open var cpuFirmwareVersion: String? = null,
    open var isFirmwareSupported: Boolean? = null,
    open var centralHasProblem: Boolean? = null,
    open var time: Date? = null,
    open var sectors: List<AlarmSector?>? = null,
    open var partitions: AlarmPartitions? = null,
    open var pgms: List<AlarmPgm?>? = null,
    open var generalState: AlarmState? = null,
    open var isInAlarm: Boolean? = null,
    open var partialMode: PartialMode? = PartialMode.PARTIAL,
    open var alarmProblems: List<AlarmProblem?> = emptyList(),
    open var panicPermission: Boolean? = null
)
