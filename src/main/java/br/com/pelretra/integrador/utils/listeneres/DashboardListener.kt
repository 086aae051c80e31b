/*
 * Groups the dashboard's callback interfaces in one object; the alarm central and PGM listeners
 * extend SendCommandListener, so their implementers must also handle command-send errors, while
 * VideoDeviceListener stands alone.
 */
package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

object DashboardListener {

    interface AlarmCentralListener : SendCommandListener {
        fun onDeletePressed(alarmCentral: AlarmCentral)
        fun onEditPressed(alarmCentral: AlarmCentral)
        fun onPartitionsPressed(alarmCentral: AlarmCentral)
        fun onSeeSectorsClicked(alarmCentral: AlarmCentral)
        fun onSyncNamesPressed(alarmCentral: AlarmCentral)
    }

    interface PgmListener : SendCommandListener {
        fun onMoreControlsClicked(alarmCentral: AlarmCentral)
    }

    interface VideoDeviceListener {
        fun onSeeMoreButtonClicked(videoDevice: VideoDevice)
        fun onPlayAll(videoDevice: VideoDevice)
        fun onEditPressed(videoDevice: VideoDevice)
        /**
         * The implementer receives deletedCallback alongside the device being deleted.
         */
        fun onDeletePressed(videoDevice: VideoDevice, deletedCallback: () -> Unit)
    }

    /**
     * Two overloads: one carries an error message, the other reports a failure without one.
     */
    interface SendCommandListener {
        fun onSendCommandError(message: String)
        fun onSendCommandError()
    }

}
