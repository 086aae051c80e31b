/*
 * Extends AlarmDeviceInfo with eletricfier state, trigger flag and permission. Every inherited
 * property is redeclared as a constructor parameter, and the same values are forwarded to the
 * AlarmDeviceInfo constructor. Since all fields sit in the primary constructor, the generated
 * equals, hashCode, toString and copy cover both the eletricfier fields and the inherited ones.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models.eletricfier

import br.com.pelretra.guardianrefactor.amt.models.AlarmProblem
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmDeviceInfo
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmModel
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPartitions
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmPgm
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmSector
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.amt.sdk.models.PartialMode
import java.util.Date

/**
 * The three eletricfier parameters and panicPermission have no defaults, so every construction
 * must pass them, even as null. partialMode defaults to PARTIAL rather than NONE, alarmProblems to
 * an empty list, and the rest to null.
 */
data class EletricfierDeviceInfo(
    var eletricfierState: AlarmState?,
    var isEletricfierTriggered: Boolean?,
    var eletricfierPermission: Boolean?,

    override var mac: String? = null,
    override var model: AlarmModel? = null,
    override var cpuFirmwareVersion: String? = null,
    override var isFirmwareSupported: Boolean? = null,
    override var centralHasProblem: Boolean? = null,
    override var time: Date? = null,
    override var sectors: List<AlarmSector?>? = null,
    override var partitions: AlarmPartitions? = null,
    override var pgms: List<AlarmPgm?>? = null,
    override var generalState: AlarmState? = null,
    override var isInAlarm: Boolean? = null,
    override var partialMode: PartialMode? = PartialMode.PARTIAL,
    override var alarmProblems: List<AlarmProblem?> = listOf(),
    override var panicPermission: Boolean?
) : AlarmDeviceInfo(
    mac,
    model,
    cpuFirmwareVersion,
    isFirmwareSupported,
    centralHasProblem,
    time,
    sectors,
    partitions,
    pgms,
    generalState,
    isInAlarm,
    partialMode,
    alarmProblems,
    panicPermission
)
