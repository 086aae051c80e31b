/*
 * Fills one found-device row with a video device's icon, name, IP and serial, and sends taps on
 * the row to the listener as video-device clicks. It uses the same ItemFoundDeviceBinding layout
 * as the alarm row. Like that row, it tags the layout with a content id built from VIDEO_DEVICE
 * and the one-based adapter position, even when the model is null.
 */
package br.com.pelretra.guardianrefactor.modules.foundDevices.viewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemFoundDeviceBinding
import br.com.pelretra.guardianrefactor.modules.foundDevices.helpers.FoundDevicesListener
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.video.models.InitializationStatus
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel

class FoundVideoViewHolder(
    val binding: ItemFoundDeviceBinding,
    val listener: FoundDevicesListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(videoDeviceModel: VideoDeviceModel?) {
        videoDeviceModel?.let {
            setupView(it)
        }

        ContentDescriptionValues.setContentId(
            binding.foundDeviceLayout,
            "VIDEO_DEVICE",
            (absoluteAdapterPosition + 1).toString()
        )
    }

    private fun setupView(device: VideoDeviceModel) {
        val context = itemView.context

        // An empty serial is shown as the no-number text instead of a blank field.
        val deviceDescription = device.serial.ifEmpty {
            context.getString(R.string.no_number)
        }

        binding.icDeviceImg.setImageResource(
            when (device.isVehicle) {
                true -> R.drawable.ic_vehicle_device
                else -> R.drawable.ic_videocam
            }
        )

        // Only NOT_INITIALIZED shows the tag. Every other status uses GONE, so the tag takes no
        // space and a reused row loses the tag left from an earlier device.
        binding.notInitializedTag.visibility = when (device.initStatus) {
            InitializationStatus.NOT_INITIALIZED -> View.VISIBLE
            else -> View.GONE
        }

        // An empty name falls back to the generic video device label.
        binding.modelLabel.text = device.name.ifEmpty { context.getString(R.string.video_device) }
        binding.localIpLabel.text = context.getString(R.string.device_ip, device.ip)
        binding.deviceIdLabel.text = context.getString(R.string.device_serial, deviceDescription)
        // The click lambda captures this device, so each bind replaces the listener with the newly
        // bound device.
        binding.foundDeviceLayout.setOnClickListener {
            listener.onVideoDeviceClicked(device)
        }
    }

}
