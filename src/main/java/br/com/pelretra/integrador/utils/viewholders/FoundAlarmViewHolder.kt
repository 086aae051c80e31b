/*
 * Shows one discovered alarm central as a list row with its IP and formatted MAC, and reports row
 * taps to a FoundDevicesListener. Calling setup stores the central, whose setter refreshes the
 * text at once, then attaches the click handler.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.listeneres.FoundDevicesListener

class FoundAlarmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var alarmCentral: AlarmCentral? = null
        set(value) {
            field = value
            setupViewForDevice()
        }

    fun setup(alarmCentral: AlarmCentral?, foundDevicesListener: FoundDevicesListener?) {
        this.alarmCentral = alarmCentral

        itemView.setOnClickListener {
            // Reads the field at click time, so a later setup call retargets the tap; with no
            // central bound the tap does nothing.
            val curAlarmCentral = this.alarmCentral ?: return@setOnClickListener
            foundDevicesListener?.onAlarmCentralClicked(curAlarmCentral)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupViewForDevice() {
        val curAlarmCentral = alarmCentral ?: return
        itemView.findViewById<TextView>(R.id.titleTextView).text = curAlarmCentral.ip
        itemView.findViewById<TextView>(R.id.subtitleTextView).text =
            itemView.context.getString(R.string.mac_text, curAlarmCentral.formattedMac)
    }
}
