/*
 * Shows one discovered video device as a list row and passes taps to a FoundDevicesListener; setup
 * stores the device, its setter redraws the row, then the click handler is attached.
 */
package br.com.pelretra.integrador.utils.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.utils.listeneres.FoundDevicesListener

class FoundVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var videoDevice: VideoDevice? = null
        set(value) {
            field = value
            setupViewForVideoDevice()
        }

    fun setup(videoDevice: VideoDevice?, foundDevicesListener: FoundDevicesListener?) {
        this.videoDevice = videoDevice

        itemView.setOnClickListener {
            // A tap with no device bound is ignored.
            val curDevice = this.videoDevice ?: return@setOnClickListener
            foundDevicesListener?.onVideoDeviceClicked(curDevice)
        }
    }

    private fun setupViewForVideoDevice() {
        val curDevice = videoDevice ?: return
        itemView.findViewById<TextView>(R.id.titleTextView).text = curDevice.ip
        // A device with no name shows the unknown string resource instead.
        itemView.findViewById<TextView>(R.id.subtitleTextView).text =
            curDevice.name ?: itemView.context.getText(R.string.unknown)
    }
}
