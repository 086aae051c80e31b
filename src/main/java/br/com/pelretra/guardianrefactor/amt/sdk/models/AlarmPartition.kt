/*
 * Immutable snapshot of one partition's state, sectors and alarm flag.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models

class AlarmPartition(val index: Int, val state: AlarmState, val sectors: List<AlarmSector>, val isInAlarm: Boolean)
