/*
 * Callbacks from alarm output rows to their host: header taps with the row's requested state, and
 * output change requests carrying a completion callback.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs

import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm

interface AlarmOutputsListener {
    fun onAlarmOutputPressed(index: Int, isExpanded: Boolean, hasError: Boolean, hasPermission: Boolean)
    fun onOutputStateChanged(
        deviceId: String,
        output: GenericOutputAlarm,
        selectedAlarmOutputIndex: Int,
        buttonCallback: () -> Unit
    )
}
