/*
 * Callbacks from the list rows to the host screen, for toggling a device row and choosing an
 * output to configure.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig

import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm

interface AlarmConfigListener {

    fun onDeviceExpanded(index: Int, isExpanded: Boolean)

    fun onAlarmOutputConfigPressed(
        alarmOutput: GenericOutputAlarm,
        selectedOutputIndex: Int
    )

}
